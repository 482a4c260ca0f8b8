package fennevio.apps.image.recovery.di;

import app.di.core.a_2;
import fennevio.apps.undelete.util.IAppPreferences;

/**
 * Typed IAppPreferences; LazyFirstProvider resolves the ads license settings through it.
 */
public final class SettingsTypeToken extends a_2<IAppPreferences>
{
  SettingsTypeToken()
  {
  }
}
