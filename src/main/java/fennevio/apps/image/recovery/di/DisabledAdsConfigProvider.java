/*
 * Emits a new ads configuration in a Single that succeeds at once, with all its object arguments
 * null, its integer arguments zero and NeverLicensed as the check, which always returns false.
 */
package fennevio.apps.image.recovery.di;

import io.reactivex.Single;

import fennevio.apps.undelete.util.ads.AdsConfigProvider;
import fennevio.apps.undelete.util.ads.AdsConfiguration;

import kotlin.jvm.functions.Function0;

public final class DisabledAdsConfigProvider implements AdsConfigProvider
{
  DisabledAdsConfigProvider()
  {
  }

  @Override
  public Single<AdsConfiguration> getAds()
  {
    // 8191 is the default-argument mask of the configuration constructor.
    return Single.just(new AdsConfiguration(null, null, null, null, null, null, null, null, 0, 0, 0, 0, 0
            , (Function0) NeverLicensed.INSTANCE, 8191, null));
  }
}
