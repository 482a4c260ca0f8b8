package fennevio.apps.undelete.ui.base;

import fennevio.apps.undelete.util.AppSettings;

/**
 * Type token whose generic argument is AppSettings, used for the lookup in PreferencesProvider.
 */
public final class PreferencesTypeToken extends uy.kohesive.injekt.api.FullTypeReference<AppSettings> {
    PreferencesTypeToken() {
    }
}
