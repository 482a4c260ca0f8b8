/*
 * Type token for IAppPreferences, which LazyFirstProvider resolves for the ads license check.
 */
package fennevio.apps.image.recovery.di;

import app.di.core.reflect.TypeReference;
import fennevio.apps.undelete.util.IAppPreferences;

public final class SettingsTypeToken extends TypeReference<IAppPreferences>
{
  SettingsTypeToken()
  {
  }
}
