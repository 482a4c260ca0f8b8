/*
 * Type token for IAppPreferences, which PrefsLazyInitializer uses to resolve preferences from its
 * scope.
 */
package fennevio.apps.image.recovery.di;

import app.di.core.reflect.TypeReference;
import fennevio.apps.undelete.util.IAppPreferences;

public final class PreferencesTypeToken extends TypeReference<IAppPreferences>
{
  PreferencesTypeToken()
  {
  }
}
