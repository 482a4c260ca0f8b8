package fennevio.apps.image.recovery.di;

import app.di.core.a_2;
import fennevio.apps.undelete.util.IAppPreferences;

/**
 * Typed IAppPreferences; PrefsLazyInitializer resolves preferences through it.
 */
public final class PreferencesTypeToken extends a_2<IAppPreferences>
{
  PreferencesTypeToken()
  {
  }
}
