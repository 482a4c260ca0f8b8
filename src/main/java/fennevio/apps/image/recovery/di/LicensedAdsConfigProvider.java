/*
 * Emits an ads configuration that lists the adm source in three of its list arguments and gates
 * ads on the license flag stored in preferences. The preferences come from a Kotlin Lazy supplied
 * by the module, so they are resolved when the check first reads them. Each getAds call builds a
 * new configuration and a new check.
 */
package fennevio.apps.image.recovery.di;

import io.reactivex.Single;

import fennevio.apps.undelete.util.IAppPreferences;
import fennevio.apps.undelete.util.ads.AdsConfigProvider;
import fennevio.apps.undelete.util.ads.AdsConfiguration;

import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.reflect.KProperty;

public final class LicensedAdsConfigProvider implements AdsConfigProvider
{
  @Override
  public Single<AdsConfiguration> getAds()
  {
    // True while the app is not licensed.
    final class NotLicensedCheck extends Lambda implements Function0
    {
      /**
       * getLicensed is called on every invocation, so the result follows the current preference
       * value rather than a value captured when getAds ran.
       */
      public final boolean create()
      {
        Lazy lazy = LicensedAdsConfigProvider.this.settingsLazy;
        KProperty property = LicensedAdsConfigProvider.this.settingsProperty;
        return !((IAppPreferences) lazy.getValue()).getLicensed();
      }

      @Override
      public Object invoke()
      {
        return this.create();
      }

      NotLicensedCheck()
      {
        super(0);
      }
    }

    // 8085 is the default-argument mask of the configuration constructor.
    Single<AdsConfiguration> single = Single.just(new AdsConfiguration(null, CollectionsKt.listOf("adm"), null, CollectionsKt.listOf("adm"), null, CollectionsKt.emptyList(), CollectionsKt
            .listOf("adm"), null, 0, 0, 0, 0, 0, (Function0) (new NotLicensedCheck()), 8085, null));
    Intrinsics.checkExpressionValueIsNotNull(single, "Single.just(AdsConfigura\u2026s.licensed }\n          ))");
    return single;
  }

  /**
   * Must yield an IAppPreferences, because the check casts its value to that type.
   */
  final Lazy settingsLazy;
  final KProperty settingsProperty;


  LicensedAdsConfigProvider(Lazy settingsLazy, KProperty settingsProperty)
  {
    this.settingsLazy = settingsLazy;
    this.settingsProperty = settingsProperty;
  }

}
