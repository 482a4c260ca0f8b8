package fennevio.apps.undelete.ui.base

import fennevio.apps.undelete.util.IAppPreferences

/**
 * A screen part that reaches the app settings. AdsConsentActivity gives them through its getPrefs,
 * so every activity below it is a host as it is; fragments declare their own.
 */
interface PrefsHost {
    val prefs: IAppPreferences
}
