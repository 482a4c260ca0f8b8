/*
 * Supplies the ad configuration as one asynchronous value, read afresh by each fetch, interstitial
 * and banner request.
 */
package fennevio.apps.undelete.util.ads;

import io.reactivex.Single;

public interface AdsConfigProvider {
    Single<AdsConfiguration> getAds();
}
