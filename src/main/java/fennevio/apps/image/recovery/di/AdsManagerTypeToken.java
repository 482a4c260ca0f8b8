/*
 * Type token for AdsManager, the key for the module's AdMob-backed ads manager.
 */
package fennevio.apps.image.recovery.di;

import app.di.core.reflect.TypeReference;
import fennevio.apps.undelete.util.ads.AdsManager;

public final class AdsManagerTypeToken extends TypeReference<AdsManager>
{
  AdsManagerTypeToken()
  {
  }
}
