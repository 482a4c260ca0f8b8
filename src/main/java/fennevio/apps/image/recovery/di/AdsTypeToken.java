/*
 * Type token for AdsManager, the key for the ads manager built with DisabledAdsConfigProvider.
 */
package fennevio.apps.image.recovery.di;

import app.di.core.reflect.TypeReference;
import fennevio.apps.undelete.util.ads.AdsManager;

public final class AdsTypeToken extends TypeReference<AdsManager>
{
  AdsTypeToken()
  {
  }
}
