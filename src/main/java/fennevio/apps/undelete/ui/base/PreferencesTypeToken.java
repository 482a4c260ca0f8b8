package fennevio.apps.undelete.ui.base;

import fennevio.apps.undelete.util.IAppPreferences;

/**
 * Type token whose generic argument is IAppPreferences (the type the settings are registered under), used for the lookup in PreferencesProvider.
 */
public final class PreferencesTypeToken extends uy.kohesive.injekt.api.FullTypeReference<IAppPreferences> {
    PreferencesTypeToken() {
    }
}
