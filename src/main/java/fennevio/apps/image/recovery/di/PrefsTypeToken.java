package fennevio.apps.image.recovery.di;

import app.di.core.a_2;
import fennevio.apps.undelete.util.IAppPreferences;

/**
 * Typed IAppPreferences, shared with PreferencesTypeToken and SettingsTypeToken.
 */
public final class PrefsTypeToken extends a_2<IAppPreferences>
{
  PrefsTypeToken()
  {
  }
}
