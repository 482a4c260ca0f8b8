/*
 * Loads AdMob interstitial ads for an app id and a set of ad units, and hands out controllers
 * bound to this provider. initialize starts the SDK and then loadInterstitial, which builds a
 * cached Maybe that picks the interstitial unit, loads one InterstitialAd and emits it on the main
 * thread. The consent flag set by onConsentUpdated is read by applyConsent each time a request is
 * built, including the reload after an ad closes. Instances come from Builder, whose unit set the
 * provider keeps.
 */
package fennevio.apps.undelete.util.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import fennevio.apps.undelete.util.ads.provider.AdController;
import fennevio.apps.undelete.util.ads.provider.AdException;
import fennevio.apps.undelete.util.ads.provider.AdProvider2;
import fennevio.apps.undelete.util.ads.provider.AdProviderInfo;

import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AdMobProvider2 implements AdProvider2{
    public static final Companion Companion = new Companion(null);
    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(AdMobProvider2.class);
    private static final AdProviderInfo defaultInfo;

    /**
     * Held by reference from Builder; loadInterstitial scans it when its Maybe is first
     * subscribed, which happens during initialize.
     */
    private final HashSet<AdUnit> adUnits;
    private final String appId;
    // Non-personalized ads are requested until the consent state has been updated.
    private boolean nonPersonalized = true;

    public final HashSet<AdUnit> getAdUnits() {
        return this.adUnits;
    }

    private final String providerId;

    @Override
    public String getProviderId() {
        return this.providerId;
    }

    public static final AdProviderInfo getDefaultInfo() {
        return defaultInfo;
    }

    public static final org.slf4j.Logger getLog() {
        return log;
    }

    private final List<String> permissions;

    private final AdProviderInfo providerInfo;

    public Maybe<InterstitialAd> interstitial;

    /**
     * Fixes the provider id to "adm" and uses the shared defaultInfo; the unit set is stored as
     * given, not copied.
     */
    private AdMobProvider2(String appId, HashSet<AdUnit> adUnits) {
        this.appId = appId;
        this.adUnits = adUnits;
        this.providerId = "adm";
        this.permissions = CollectionsKt.listOf("android.permission.INTERNET");
        this.providerInfo = defaultInfo;
    }

    /**
     * Builder.build calls this with a null marker, which is not read.
     */
    public AdMobProvider2(String appId, HashSet adUnits, DefaultConstructorMarker marker) {
        this (appId, adUnits);
    }

    public final Maybe<InterstitialAd> getInterstitial() {
        Maybe interstitialMaybe = this.interstitial;
        // The field is only set at the end of loadInterstitial, so reading it before initialize
        // throws UninitializedPropertyAccessException; afterwards every call returns the same
        // cached Maybe.
        if (interstitialMaybe == null) {
            Intrinsics.throwUninitializedPropertyAccessException("interstitial");
        }

        return interstitialMaybe;
    }

    @Override
    public void initialize(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Context context = (Context)activity;
        // The SDK is set up before the first ad request; loadInterstitial subscribes at once, so
        // loading begins on the thread calling initialize.
        MobileAds.initialize(context, this.appId);
        this.loadInterstitial(context);
    }

    @Override
    public AdController createController(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Each call wraps this provider in a new AdMobProvider; the activity is only null-checked.
        return (AdController)(new AdMobProvider(this));
    }

    @Override
    public void onContextReady(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    @Override
    public void onConsentUpdated(Activity activity, boolean consent) {
        Intrinsics.checkParameterIsNotNull(activity, "context");
        // Only requests built afterwards through applyConsent see the change: consent true makes
        // nonPersonalized false, so the next reload after a close carries no extras.
        this.nonPersonalized = !consent;
    }

    public final AdRequest.Builder applyConsent(AdRequest.Builder builder) {
        Intrinsics.checkParameterIsNotNull(builder, "builder");
        // While nonPersonalized is true, a bundle with npa set to "1" is added as AdMobAdapter
        // network extras; the same builder is returned either way.
        if (this.nonPersonalized) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }

        return builder;
    }

    private final void loadInterstitial(final Context context) {
        // cache() below subscribes to this block once and replays its single result, ad or error,
        // to every later subscriber.
        Maybe maybe = Maybe.create((io.reactivex.MaybeOnSubscribe) (new io.reactivex.MaybeOnSubscribe() {
            @Override
            public final void subscribe(final MaybeEmitter emitter) throws Exception {
                Intrinsics.checkParameterIsNotNull(emitter, "e");
                Iterator iterator = AdMobProvider2.this.getAdUnits().iterator();

                Object found;
                // Picks the first Interstitial unit the iterator yields; with several, the choice
                // follows HashSet order, not the order the units were added.
                while(true) {
                    if (iterator.hasNext()) {
                        Object candidate = iterator.next();
                        if ((((AdMobProvider2.AdUnit)candidate).getType() != AdMobProvider2.AdPlacementType.Interstitial)) {
                            continue;
                        }

                        found = candidate;
                        break;
                    }

                    found = null;
                    break;
                }

                AdMobProvider2.AdUnit unit = (AdMobProvider2.AdUnit)found;
                if (unit == null) {
                    // Maybe.create catches this and delivers it as onError, so initialize does not
                    // throw; InitErrorLogger logs it and later subscribers of getInterstitial get
                    // the same error.
                    throw new RuntimeException("No placement id provided.");
                } else {
                    final InterstitialAd interstitialAd = new InterstitialAd(context);
                    interstitialAd.setAdUnitId(unit.getPlacementId());
                    interstitialAd.setAdListener((AdListener)(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            MaybeEmitter target = emitter;
                            Intrinsics.checkExpressionValueIsNotNull(target, "e");
                            // For example, error code 3 gives "Ad failed to load, code: 3"; the
                            // disposed check skips emitting once the Maybe has ended or been
                            // disposed.
                            Throwable error = (Throwable)(new AdException("Ad failed to load, code: " + errorCode));
                            if (!target.isDisposed()) {
                                target.onError(error);
                            }

                        }

                        @Override
                        public void onAdLoaded() {
                            MaybeEmitter target = emitter;
                            Intrinsics.checkExpressionValueIsNotNull(target, "e");
                            InterstitialAd loadedAd = interstitialAd;
                            // A Maybe emits one success only: reloads after onAdClosed find the
                            // emitter disposed, while the cached value stays this same
                            // InterstitialAd object.
                            if (!target.isDisposed()) {
                                target.onSuccess(loadedAd);
                            }

                        }

                        // Loads the next interstitial as soon as the shown one is closed.
                        @Override
                        public void onAdClosed() {
                            // A fresh request picks up any consent change since the first load.
                            interstitialAd.loadAd(AdMobProvider2.this.applyConsent(new AdRequest.Builder()).build());
                        }
                    }));
                    interstitialAd.loadAd(AdMobProvider2.this.applyConsent(new AdRequest.Builder()).build());
                }
            }
        })).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).cache();
        // Subscribing here starts the load during initialize rather than at the first
        // getInterstitial call; the success and completion handlers do nothing, and errors are
        // only logged.
        maybe.subscribe((io.reactivex.functions.Consumer)(NoOpLoadConsumer.instance), (io.reactivex.functions.Consumer)(InitErrorLogger.instance), (io.reactivex.functions.Action)(NoOpAction.instance));
        this.interstitial = maybe;
    }

    static {
        try {
            // Mask 8 makes AdProviderInfo replace the false passed here with true, so
            // showInConsent ends up true.
            defaultInfo = new AdProviderInfo("admob", "Admob", new URL("https://policies.google.com/privacy"), false, 8, null);
        } catch (Throwable error) {
            // new URL declares MalformedURLException, which a static initializer may not throw; it
            // is rethrown unchanged, and the throw keeps the final defaultInfo definitely assigned
            // on every path.
            throw rethrowUnchecked(error);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is not checked at run
        // time, so the original throwable propagates as is; the method never returns.
        throw (T) thrown;
    }

    public static final class Companion {
        public final AdProviderInfo getDefaultInfo() {
            return AdMobProvider2.getDefaultInfo();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * equals and hashCode use both type and id, so the Builder's set drops a repeated pair but
     * keeps one id under two types.
     */
    public static final class AdUnit {
        private final AdMobProvider2.AdPlacementType type;
        private final String placementId;

        public final AdMobProvider2.AdPlacementType getType() {
            return this.type;
        }

        public final String getPlacementId() {
            return this.placementId;
        }

        public AdUnit(AdMobProvider2.AdPlacementType type, String id) {
            Intrinsics.checkParameterIsNotNull(type, "type");
            Intrinsics.checkParameterIsNotNull(id, "id");
            this.type = type;
            this.placementId = id;
        }

        @Override
        public String toString() {
            return "AdUnit(type=" + this.type + ", id=" + this.placementId + ")";
        }

        @Override
        public int hashCode() {
            AdMobProvider2.AdPlacementType typeValue = this.type;
            // The hash is 31 * type.hashCode() + id.hashCode(); the zero branches cannot be taken
            // because the constructor rejects nulls.
            int result = (typeValue != null ? typeValue.hashCode() : 0) * 31;
            String idValue = this.placementId;
            int combined = result + (idValue != null ? idValue.hashCode() : 0);
            return combined;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof AdMobProvider2.AdUnit) {
                    AdMobProvider2.AdUnit unit = (AdMobProvider2.AdUnit)other;
                    if (Intrinsics.areEqual(this.type, unit.type) && Intrinsics.areEqual((Object) this.placementId, (Object) unit.placementId)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * loadInterstitial looks only for Interstitial; Banner and Reward units can be added but are
     * not loaded by this class.
     */
    public static enum AdPlacementType {
        Banner,
        Interstitial,
        Reward;

        private AdPlacementType() {
        }
    }

    public static final class Builder {
        private final String publisherId;
        /**
         * build() passes this set itself, so units added after build() also change that provider,
         * and two builds share one set.
         */
        private final HashSet<AdMobProvider2.AdUnit> units = new HashSet();

        public final AdMobProvider2.Builder addUnit(AdMobProvider2.AdPlacementType type, String id) {
            Intrinsics.checkParameterIsNotNull(type, "type");
            Intrinsics.checkParameterIsNotNull(id, "id");
            this.units.add(new AdMobProvider2.AdUnit(type, id));
            return this;
        }

        public final AdMobProvider2 build() {
            // The publisher id becomes the app id given to MobileAds.initialize.
            return new AdMobProvider2(this.publisherId, this.units, null);
        }

        public Builder(String pubId) {
            Intrinsics.checkParameterIsNotNull(pubId, "pubId");
            this.publisherId = pubId;
        }
    }
}
