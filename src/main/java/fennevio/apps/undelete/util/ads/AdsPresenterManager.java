/*
 * Coordinates a set of ad presenters, keyed by provider name, for one activity. Lifecycle calls
 * (init, onCreate, onSaveInstanceState, onResume, onPause) go to every presenter in map order, and
 * a presenter that throws is logged without stopping the rest. Fetching, interstitials and banners
 * each read the configuration, stop if ads are disabled, and pick the presenters named in the
 * matching configuration list. They then chain those presenters so the next is tried only after
 * the previous one errors. fetchAds hands its stream to the caller, while interstitial and banner
 * requests subscribe at once and report only through logs and view changes; the ads manager holds
 * the timestamps that throttle interstitials.
 */
package fennevio.apps.undelete.util.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle2.LifecycleProvider;

import fennevio.apps.undelete.util.ads.provider.AdController;
import fennevio.apps.undelete.util.ads.provider.AdException;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AdsPresenterManager {
    /**
     * Shared with the package's callback classes through getLog, so all of them log under this
     * class's name.
     */
    private static final Logger log = LoggerFactory.getLogger(AdsPresenterManager.class);
    private static final RuntimeException dummyError = new RuntimeException("dummy");
    /**
     * Source of the two elapsed-realtime timestamps that throttle interstitials; the consent time
     * is rewritten after each completed interstitial chain.
     */
    private final AdsManager adsManager;
    private final AdsConfigProvider adsConfigProvider;
    private final Activity activity;
    /**
     * Provider name to presenter; LinkedHashMap keeps insertion order, which is the order
     * lifecycle calls reach presenters. Configuration lists find presenters here by name.
     */
    private final LinkedHashMap<String, AdController> presenters;
    
    public AdsPresenterManager(AdsManager adsManager, AdsConfigProvider adsConfigProvider, Activity activity, LinkedHashMap<String, AdController> presenters) {
        this.adsManager = adsManager;
        this.adsConfigProvider = adsConfigProvider;
        this.activity = activity;
        this.presenters = presenters;
    }

    /**
     * Gives the presenter callbacks of this package access to the logger.
     */
    public static final Logger getLog() {
        return log;
    }
    
    /**
     * Initializes all presenters for the given activity.
     */
    public final void init(final Activity activity) {
        // All presenter init calls run inside one Completable subscribed on the io scheduler, so
        // the calling thread is not blocked; forEachPresenter logs a presenter that throws and
        // moves on.
        Completable completable = Completable.create(
                (CompletableOnSubscribe)new CompletableOnSubscribe() {
                    @Override
                    public final void subscribe(CompletableEmitter completableEmitter) {
                        AdsPresenterManager adsPresenterManager = AdsPresenterManager.this;
                        Collection collection = presenters.values();
                        adsPresenterManager.forEachPresenter((Iterable)collection, (Function1)new InitAction());
                    }
                    final class InitAction extends Lambda implements Function1 {
                        InitAction() {
                            super(1);
                        }
                        @Override
                        public Object invoke(Object obj) {
                            invoke((AdController)obj);
                            return Unit.INSTANCE;
                        }
                        public final void invoke(AdController adController) {
                            adController.init(activity);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation());
        // Subscribes at once and discards errors; the returned disposable is not kept, so this
        // work cannot be cancelled from here.
        io.reactivex.rxkotlin.SubscribersKt.subscribeBy(completable, (Function1)IgnoreErrorAction.INSTANCE, (Function0)NoOpAction.INSTANCE);
    }
    
    /**
     * Runs synchronously on the caller's thread, presenters in insertion order.
     */
    public final void onCreate(final Activity activity, final Bundle bundle) {
        Collection collection = presenters.values();
        forEachPresenter((Iterable)collection, (Function1)new CreateAction(activity, bundle));
    }
    
    /**
     * Every presenter writes into the same bundle in map order, so a later presenter using the
     * same key replaces an earlier one's value.
     */
    public final void onSaveInstanceState(final Activity activity, final Bundle bundle) {
        Collection collection = presenters.values();
        forEachPresenter((Iterable)collection, (Function1)new SaveStateAction(activity, bundle));
    }
    
    /**
     * Synchronous; a presenter that throws is logged and the remaining ones still resume.
     */
    public final void onResume(final Activity activity) {
        Collection collection = presenters.values();
        forEachPresenter((Iterable)collection, (Function1)new ResumeAction(activity));
    }
    
    /**
     * Synchronous; a presenter that throws is logged and the remaining ones still pause.
     */
    public final void onPause(final Activity activity) {
        Collection collection = presenters.values();
        forEachPresenter((Iterable)collection, (Function1)new PauseAction(activity));
    }

    /**
     * Resolves provider names in the order of the configuration list, not the map; unknown names
     * are dropped and a repeated name yields the same presenter twice. Example: names [b, x, a]
     * with presenters for a and b give [b, a]. An empty or all-unknown list gives an empty list.
     */
    private final List<AdController> getSuitablePresenters(List<String> list) {
        Iterable iterable = (Iterable)list;
        Collection destination = (Collection)(new ArrayList());
        for (final Object element : iterable) {
            String providerName = (String)element;
            AdController presenter = (AdController)presenters.get(providerName);
            if (null != presenter) {
                destination.add(presenter);
            }
        }
        List presenters = (List)destination;
        log.trace("getSuitablePresenters(): found " + presenters.size() + " presenters: " + presenters);
        return presenters;
    }

    /**
     * Emits the states from the first presenter that fetches without error. If ads are disabled,
     * nothing is emitted. If no fetch provider is known, it fails with AdException.
     */
    public final <E> Observable<AdController.AdState> fetchAds(final Activity activity, LifecycleProvider<E> lifecycle, E event) {
        // getAds is a Single; filtering it gives a Maybe that is empty when ads are disabled, and
        // flatMapObservable then completes without emitting.
        Observable maybe = adsConfigProvider.getAds()
                .filter((Predicate)AdsReadyPredicate.INSTANCE)
                .flatMapObservable((Function)new Function<AdsConfiguration, Observable>() {
                    @Override
                    public final Observable apply(AdsConfiguration adsConfiguration) {
                        // The rewards list selects and orders the presenters used for fetching.
                        List suitablePresenters = getSuitablePresenters(adsConfiguration.getRewards());
                        List presenters = suitablePresenters;
                        Observable<AdController.AdState> single;

                        if (!presenters.isEmpty()) {
                            Iterable iterable = (Iterable)suitablePresenters;

                            // observeState is called for every presenter here, but each stream is
                            // subscribed only when the chain reaches it.
                            Collection destination = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10)));
                            for (final Object item : iterable) {
                                Observable maybe = ((AdController)item).observeState(activity);
                                destination.add(maybe);
                            }

                            // each presenter is only asked when the previous one failed
                            Iterator it = ((Iterable)(List)destination).iterator();
                            if (!it.hasNext()) {
                                throw new UnsupportedOperationException("Empty collection can't be reduced.");
                            }

                            // Left fold: streams s1, s2, s3 become (s1 resume-to s2) resume-to s3,
                            // so an error in s1 subscribes s2, an error in s2 subscribes s3, and
                            // an error in s3 reaches the caller. States s1 emitted before failing
                            // are still delivered.
                            Object acc = it.next();
                            while (it.hasNext()) {
                                Observable next = (Observable)it.next();
                                acc = ((Observable)acc).onErrorResumeNext((Function)(new FetchFallbackSource(next)));
                            }
                            single = (Observable)acc;
                        } else {
                            single = Observable.error((Throwable)(new AdException("No ads Available")));
                        }
                        return single;
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());

        // Binding happens only when both lifecycle and event are given; otherwise the stream lives
        // until it terminates or the caller disposes it.
        if (lifecycle != null && event != null) {
            maybe = com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindUntilEvent(maybe, lifecycle, event);
        }

        return maybe;
    }
    
    /**
     * Nothing is returned: the chain is subscribed here, so outcomes show only in the logs and in
     * the consent time written on completion.
     */
    public final <E> void showInterstitial(final Activity activity, LifecycleProvider<E> lifecycle, E event) {
        // The configuration is read on the io scheduler and the outcome delivered on the main
        // thread; a disabled configuration completes the chain at once.
        Completable completable = adsConfigProvider.getAds()
            .filter((Predicate)InterstitialReadyPredicate.INSTANCE)
            .flatMapCompletable((Function)new Function<AdsConfiguration, CompletableSource>() {
                @Override
                public final CompletableSource apply(AdsConfiguration adsConfiguration) {
                    // The wall list names the interstitial presenters, in order.
                    List presenters2 = getSuitablePresenters(adsConfiguration.getWall());
                    long interstitialLastReq = AdsPresenterManager.this.adsManager.getConsentTime();
                    long interstitialLastShown = AdsPresenterManager.this.adsManager.getInitTime();
                    long now = SystemClock.elapsedRealtime();

                    CompletableSource completable;

                    // Both ages are whole seconds, truncated. Example: now 125400 ms and a stored
                    // time of 50000 ms give 75 s; with a wall interval of 90 the request fails and
                    // no presenter is asked.
                    long mLastReq = (now - interstitialLastReq) / 1000;
                    long mLastShown = (now - interstitialLastShown) / 1000;

                    // interstitials are throttled by the configured intervals in seconds
                    if (mLastReq < adsConfiguration.getWallInterval() || mLastShown < adsConfiguration.getWallDelay() || presenters2.isEmpty()) {
                        // This error only reaches InterstitialErrorLogAction, which logs it, so
                        // the stored time stays unchanged and the next call is measured from the
                        // same point.
                        completable = Completable.error((Throwable)(new AdException("No ads available, delay")));
                    } else {
                        Iterable iterable = (Iterable)presenters2;

                        Collection destination = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10)));
                        for (final Object item : iterable) {
                            AdController presenter = (AdController)item;
                            // Each request times out after the configured error timeout but never
                            // under 5 seconds (2 becomes 5, 30 stays 30); a timeout counts as an
                            // error, so the next presenter is tried. Creation is subscribed on the
                            // main thread, results move to the computation scheduler.
                            Completable completable1 = presenter.createInterstitial(activity).timeout(kotlin.ranges.RangesKt.coerceAtLeast((long) adsConfiguration.getWallErrorTimeout(), 5L), TimeUnit.SECONDS).doOnError((Consumer)new InterstitialErrorHandler(presenter)).doOnComplete((Action)new InterstitialCompleteHandler(presenter)).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation());
                            destination.add(completable1);
                        }

                        // each presenter is only asked when the previous one failed
                        Iterator it = ((Iterable)(List)destination).iterator();
                        if (!it.hasNext()) {
                            throw new UnsupportedOperationException("Empty collection can't be reduced.");
                        }

                        // Same left fold as in fetchAds: a request is subscribed only after the
                        // one before it errors, and the last error goes to the final error
                        // callback.
                        Object acc = it.next();
                        while (it.hasNext()) {
                            Completable next = (Completable)it.next();
                            acc = ((Completable)acc).onErrorResumeNext((Function)(new InterstitialFallbackSource(next)));
                        }
                        completable = (CompletableSource)acc;
                    }
                    return completable;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        if (lifecycle != null && event != null) {
            completable = com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindUntilEvent(completable, lifecycle, event);
        }

        final class InterstitialShownAction extends Lambda implements Function0 {
            InterstitialShownAction() {
                super(0);
            }
            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
            /**
             * Runs whenever the whole chain completes, including when ads are disabled, and
             * restarts the wall interval by storing the current elapsed realtime as the consent
             * time.
             */
            public final void run() {
                AdsPresenterManager.log.debug("showInterstitial(): Complete");
                AdsPresenterManager.this.adsManager.setConsentTime(SystemClock.elapsedRealtime());
            }
        }
        Function0 onComplete = (Function0) (new InterstitialShownAction());
        // The disposable is discarded, so only the lifecycle binding, when given, can end the
        // chain early.
        io.reactivex.rxkotlin.SubscribersKt.subscribeBy(completable, (Function1)InterstitialErrorLogAction.INSTANCE, onComplete);
    }

    /**
     * Any exception from removeAllViews, including the NullPointerException of a null parent, is
     * caught and dropped, so clearing never fails for the caller.
     */
    public final void clearBanner(Activity activity, ViewGroup parentView) {
        try {
            parentView.removeAllViews();
        } catch (Exception ex) {}
    }
    
    public final <E> void showBanner(final Activity activity, final ViewGroup parentViewGroup, LifecycleProvider<E> lifecycle, E event) {
        // Unlike fetchAds, an empty banner list completes quietly instead of failing, and the
        // container is left as it is.
        Completable completable = adsConfigProvider.getAds()
            .filter((Predicate)BannerReadyPredicate.INSTANCE)
            .flatMapCompletable((Function)new Function<AdsConfiguration, CompletableSource>() {
                @Override
                public final CompletableSource apply(AdsConfiguration adsConfiguration) {
                    List presenters2 = getSuitablePresenters(adsConfiguration.getBanner());
                    CompletableSource completable;

                    if (presenters2.isEmpty()) {
                        completable = Completable.complete();
                    } else {
                        Iterable iterable = (Iterable)presenters2;

                        Collection destination = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10)));
                        for (final Object item : iterable) {
                            AdController presenter = (AdController)item;
                            // Same 5-second minimum timeout as interstitials; createBanner is
                            // subscribed on the main thread, where it receives the parent view
                            // group.
                            Completable completable1 = presenter.createBanner(activity, parentViewGroup).timeout(kotlin.ranges.RangesKt.coerceAtLeast((long) adsConfiguration.getBannerErrorTimeout(), 5L), TimeUnit.SECONDS).doOnError((Consumer)new BannerErrorHandler(presenter)).doOnComplete((Action)new BannerCompleteHandler(presenter)).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation());
                            destination.add(completable1);
                        }

                        // each presenter is only asked when the previous one failed
                        Iterator it = ((Iterable)(List)destination).iterator();
                        if (!it.hasNext()) {
                            throw new UnsupportedOperationException("Empty collection can't be reduced.");
                        }

                        // Same left fold: a presenter's banner request starts only after the
                        // previous one errors or times out.
                        Object acc = it.next();
                        while (it.hasNext()) {
                            Completable next = (Completable)it.next();
                            acc = ((Completable)acc).onErrorResumeNext((Function)(new BannerFallbackSource(next)));
                        }
                        completable = (CompletableSource)acc;
                    }

                    return completable;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        if (lifecycle != null && event != null) {
            completable = com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindUntilEvent(completable, lifecycle, event);
        }

        Function0 onComplete = (Function0)(BannerCompleteLogAction.INSTANCE);
        // A final error, after every presenter failed, empties the parent view through
        // BannerErrorClearer; success only logs.
        io.reactivex.rxkotlin.SubscribersKt.subscribeBy(completable, (Function1<? super Throwable, Unit>) (new BannerErrorClearer(parentViewGroup)), onComplete);
    }

    /**
     * No lifecycle binding: the chain runs until it terminates.
     */
    public final void showBanner(final Activity activity, ViewGroup parentView) {
        showBanner(activity, parentView, null, null);
    }

    /**
     * The found view is cast to ViewGroup, so an id of a plain View throws ClassCastException
     * here; a missing id passes null on.
     */
    public final void showBannerById(final Activity activity, @IdRes int parentViewResId) {
        View view = activity.findViewById(parentViewResId);
        showBanner(activity, (ViewGroup)view);
    }

    /**
     * Same lookup as showBannerById; a null result ends in clearBanner's catch, but a
     * non-ViewGroup view still throws on the cast.
     */
    public final void clearBannerById(final Activity activity, @IdRes int parentViewResId) {
        View view = activity.findViewById(parentViewResId);
        clearBanner(activity, (ViewGroup)view);
    }

    /**
     * Applies the action to each presenter in iteration order; a Throwable from one presenter is
     * logged at error level and the loop continues, so one broken presenter does not keep the
     * others from the call.
     */
    private final void forEachPresenter(Iterable<? extends AdController> iterable, Function1<? super AdController, Unit> function) {
        Iterator<? extends AdController> it = iterable.iterator();
        while (it.hasNext()) {
            AdController next = it.next();
            try {
                function.invoke(next);
            } catch (Throwable e) {
                log.error("call of presenter failed.", e);
            }
        }
    }

    public static final class Companion {

        private Companion() {
        }

    }

    public static final Companion Companion = new Companion();
}
