/*
 * Type token for IAppPreferences, under which the module registers RecoveryPreferences as a
 * singleton.
 */
package fennevio.apps.image.recovery.di;

import app.di.core.reflect.TypeReference;
import fennevio.apps.undelete.util.IAppPreferences;

public final class PrefsTypeToken extends TypeReference<IAppPreferences>
{
  PrefsTypeToken()
  {
  }
}
