/*
 * Adapts the AdMob SDK to AdController and exposes banners, interstitials and rewarded videos as
 * RxJava Completable and Observable streams. All ad units, the interstitial and the consent
 * settings on each request come from the wrapped AdMobProvider2. For banners and rewarded videos,
 * the first ad unit of the matching type is chosen. The work runs on each subscription, not when
 * the method is called. One RewardedVideoAd is shared across observeState subscriptions together
 * with the activity that created it, and onDestroy releases it for that activity only. Other
 * lifecycle callbacks forward to the interface defaults.
 */
package fennevio.apps.undelete.util.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.functions.Function;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import fennevio.apps.undelete.util.ads.provider.AdController;
import fennevio.apps.undelete.util.ads.provider.AdException;
import fennevio.apps.undelete.util.ads.provider.AdProvider2;
import fennevio.apps.undelete.util.ads.provider.support.AdDisplayHook;

import java.util.Iterator;

import org.slf4j.LoggerFactory;

public final class AdMobProvider implements AdController
{
    /**
     * Supplies the ad units, the interstitial stream and applyConsent for every request built
     * here.
     */
    private final AdMobProvider2 provider;
    /**
     * Stays null until the first observeState subscription and is cleared when the activity that
     * created it is destroyed.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Compared by identity in onDestroy to decide when the cached rewardedVideoAd is destroyed.
     */
    private Activity rewardedVideoAdOwner;
    public static final Companion Companion = new Companion(null);
    private static final org.slf4j.Logger LOG = LoggerFactory.getLogger(AdMobProvider.class);

    @Override
    public AdProvider2 getProvider()
    {
        // Returns the same object as getProvider2, typed as the interface.
        return getProvider2();
    }

    public AdMobProvider(AdMobProvider2 provider ) {
        Intrinsics.checkParameterIsNotNull(provider, "provider");
        this.provider = provider;
    }

    public AdMobProvider2 getProvider2() {
        return this.provider;
    }

    @Override
    public Completable createBanner(final Activity activity, final ViewGroup parent) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Each subscriber gets a new AdView placed in parent. The Completable completes when the
        // ad loads and fails with AdException when loading fails.
        Completable completable = ((Completable)null).create((CompletableOnSubscribe) (new CompletableOnSubscribe() {
            @Override
            public final void subscribe(final CompletableEmitter e) {
                Object found;

                Intrinsics.checkParameterIsNotNull(e, "e");
                // Runs on every subscription before the unit lookup, including when no banner unit
                // exists and the subscription then fails.
                AdDisplayHook.INSTANCE.beforeShow();
                Iterator iterator = AdMobProvider.this.getProvider2().getAdUnits().iterator();

                // First ad unit configured for banners.
                while(true) {
                    if (iterator.hasNext()) {
                        Object element = iterator.next();
                        AdMobProvider2.AdUnit unit = (AdMobProvider2.AdUnit)element;
                        if (unit.getType() != AdMobProvider2.AdPlacementType.Banner) {
                            continue;
                        }

                        found = element;
                        break;
                    }

                    found = null;
                    break;
                }

                final AdMobProvider2.AdUnit placement = (AdMobProvider2.AdUnit) found;

                if (placement == null) {
                    // Completable.create catches an exception thrown in subscribe and delivers it
                    // as onError, so the caller sees a failed Completable and not a crash.
                    throw new RuntimeException("No placement id provided.");
                } else {
                    final AdView adView = new AdView((Context)activity);
                    // SMART_BANNER lets the SDK size the banner to the screen width.
                    adView.setAdSize(AdSize.SMART_BANNER);
                    adView.setAdUnitId(placement.getPlacementId());
                    adView.setAdListener((AdListener)(new AdListener() {
                        public void onAdLoaded() {
                            final CompletableEmitter emitter = e;
                            Intrinsics.checkExpressionValueIsNotNull(emitter, "e");
                            // Every signal is guarded by isDisposed(), so nothing is emitted while it
                            // returns true.
                            if (!emitter.isDisposed()) {
                                emitter.onComplete();
                            }

                        }

                        public void onAdFailedToLoad(int errorCode) {
                            CompletableEmitter emitter = e;
                            Intrinsics.checkExpressionValueIsNotNull(emitter, "e");
                            String message = "Ad failed to load, code: " + errorCode;
                            Throwable error = (Throwable)(new AdException(message));

                            if (!emitter.isDisposed()) {
                                emitter.onError(error);
                            }
                        }
                    }));
                    // Clears parent first, so repeated subscriptions replace the old banner and do
                    // not stack new ones.
                    parent.removeAllViews();
                    parent.addView((View)adView);
                    // The request goes through applyConsent so that it carries the provider's
                    // consent setting.
                    adView.loadAd(getProvider2().applyConsent(new AdRequest.Builder()).build());
                }
            }
        }));
        Intrinsics.checkExpressionValueIsNotNull(completable, "Completable.create { e -\u2026Builder()).build())\n    }");
        return completable;
    }

    @Override
    public Completable createInterstitial(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Each interstitial from the provider is mapped through InterstitialLoader, which shows it
        // if it is loaded.
        Completable completable = getProvider2().getInterstitial().flatMapCompletable((Function) InterstitialLoader.INSTANCE);
        // When the chain is null, a Completable that fails right away with a RuntimeException is
        // returned instead.
        if (completable == null) {
            completable = Completable.error((Throwable)(new RuntimeException("Interstitial not initialized!")));
            Intrinsics.checkExpressionValueIsNotNull(completable, "Completable.error(java.l\u2026itial not initialized!\"))");
        }

        return completable;
    }

    @Override
    public Observable<AdState> observeState(final Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // A subscriber sees Loading, then Showing when playback starts, Success if a reward is
        // granted, and Closed followed by completion. A load failure ends the stream with
        // AdException.
        Observable<AdState> observable = Observable.create((ObservableOnSubscribe) (new ObservableOnSubscribe() {
            @Override
            public final void subscribe(final ObservableEmitter e) {
                Object found;

                Intrinsics.checkParameterIsNotNull(e, "e");
                Iterator iterator = AdMobProvider.this.getProvider2().getAdUnits().iterator();

                // First ad unit configured for rewarded videos.
                while(true) {
                    if (iterator.hasNext()) {
                        Object element = iterator.next();
                        AdMobProvider2.AdUnit unit = (AdMobProvider2.AdUnit)element;
                        if (unit.getType() != AdMobProvider2.AdPlacementType.Reward) {
                            continue;
                        }

                        found = element;
                        break;
                    }

                    found = null;
                    break;
                }

                final AdMobProvider2.AdUnit placement = (AdMobProvider2.AdUnit) found;
                if (placement == null) {
                    throw new RuntimeException("No placement id provided.");
                } else {
                    // Created with the first activity and reused until that activity is destroyed;
                    // later activities do not replace it.
                    if (AdMobProvider.this.rewardedVideoAd == null) {
                        RewardedVideoAd instance = MobileAds.getRewardedVideoAdInstance((Context)activity);
                        AdMobProvider.this.rewardedVideoAd = instance;
                        AdMobProvider.this.rewardedVideoAdOwner = activity;
                    }

                    final RewardedVideoAd rewardedVideoAd = AdMobProvider.this.rewardedVideoAd;
                    if (rewardedVideoAd == null) {
                        Intrinsics.throwNpe();
                    }

                    final RewardedVideoAd rewardedVideoAdInstance = rewardedVideoAd;
                    // The SDK instance holds one listener, so a new subscription replaces the
                    // listener of any earlier one, and the earlier subscriber gets no more events.
                    rewardedVideoAdInstance.setRewardedVideoAdListener((RewardedVideoAdListener)(new RewardedVideoAdListener() {
                        public void onRewardedVideoCompleted() {
                        }

                        public void onRewardedVideoAdLoaded() {
                            // Shows the video as soon as it has loaded, so callers never call show
                            // themselves.
                            rewardedVideoAdInstance.show();
                        }

                        public void onRewardedVideoAdOpened() {
                        }

                        public void onRewardedVideoStarted() {
                            ObservableEmitter emitter = e;
                            Intrinsics.checkExpressionValueIsNotNull(emitter, "e");
                            AdState state = AdState.Showing;
                            if (!emitter.isDisposed()) {
                                emitter.onNext(state);
                            }

                        }

                        // Emits Closed and then completes. After completion the emitter reports
                        // disposed, so any later callback is dropped.
                        public void onRewardedVideoAdClosed() {
                            ObservableEmitter emitter = e;
                            Intrinsics.checkExpressionValueIsNotNull(emitter, "e");
                            AdState state = AdState.Closed;
                            if (!emitter.isDisposed()) {
                                emitter.onNext(state);
                            }

                            ObservableEmitter completingEmitter = e;
                            Intrinsics.checkExpressionValueIsNotNull(completingEmitter, "e");
                            if (!completingEmitter.isDisposed()) {
                                completingEmitter.onComplete();
                            }

                        }

                        public void onRewardedVideoAdLeftApplication() {
                        }

                        // Success comes only when a reward is granted. A video closed early yields
                        // Closed without Success.
                        public void onRewarded(RewardItem reward) {
                            ObservableEmitter emitter = e;
                            Intrinsics.checkExpressionValueIsNotNull(emitter, "e");
                            AdState state = AdState.Success;
                            if (!emitter.isDisposed()) {
                                emitter.onNext(state);
                            }

                        }

                        // A load failure ends the stream. No Closed state is emitted in that case.
                        public void onRewardedVideoAdFailedToLoad(int errorCode) {
                            if (!e.isDisposed()) {
                                e.onError((Throwable)(new AdException("Ad failed to load, code: " + errorCode)));
                            }
                        }
                    }));
                    // Loading is emitted before show or loadAd, so it comes before any state the
                    // listener emits.
                    AdState loading = AdState.Loading;
                    if (!e.isDisposed()) {
                        e.onNext(loading);
                    }

                    // A video loaded on an earlier subscription is shown at once, without a new
                    // request.
                    if (rewardedVideoAdInstance.isLoaded()) {
                        rewardedVideoAdInstance.show();
                    } else {
                        rewardedVideoAdInstance.loadAd(placement.getPlacementId(), getProvider2().applyConsent(new AdRequest.Builder()).build());
                    }
                }
            }
        }));
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.create { e ->\u2026)).build())\n      }\n    }");
        return observable;
    }

    @Override
    public void onStart(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Uses the interface's default behaviour; this class adds nothing on start.
        AdController.DefaultImpls.onStart(this, activity);
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(bundle, "bundle");
        AdController.DefaultImpls.onCreate(this, activity, bundle);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(bundle, "bundle");
        AdController.DefaultImpls.onSaveInstanceState(this, activity, bundle);
    }

    @Override
    public void onPause(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        AdController.DefaultImpls.onPause(this, activity);
    }

    /**
     * Releases the cached rewardedVideoAd when the activity that created it is destroyed.
     */
    @Override
    public void onDestroy(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Destroys from other activities leave the shared instance alone, because only its
        // creating activity may release it.
        if (this.rewardedVideoAd != null && this.rewardedVideoAdOwner == activity) {
            this.rewardedVideoAd.destroy((Context)activity);
            // Clearing both fields lets the next observeState subscription create a fresh instance
            // for the new activity.
            this.rewardedVideoAd = null;
            this.rewardedVideoAdOwner = null;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
