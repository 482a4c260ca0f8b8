/*
 * Base activity that resolves ad consent when it is created, sets up ads to match, and offers
 * subclasses rewarded-ad gating and a folder-chooser callback. onCreate calls requestConsent,
 * which runs fetchConsentStatus to get a status. ConsentResultHandler then records any changed
 * status, initialises the presenter and reports whether consent is personalized to
 * AdsSetupCallback, which shows the banner. The consent status lives in a static field shared by
 * every instance, and presenter save and restore run only once it is set. Rewarded ads go through
 * bindUntilEvent, whose progress dialog, state listener and error handler share one dialog holder.
 */
package fennevio.apps.undelete.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.UserConsentForm;
import com.google.ads.consent.UserConsentFormListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import fennevio.apps.undelete.config.res.Resources2;
import fennevio.apps.undelete.util.IAppPreferences;
import fennevio.apps.undelete.util.StorageRegistry;
import fennevio.apps.undelete.util.ads.AdsPresenterManager;
import fennevio.apps.undelete.util.ads.AdsManager;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import tiny.lib.ext.android.Logs;
import tiny.lib.threads.DialogBuilders.AlertBuilder;
import tiny.lib.ext.android.dialogs.Dialogs;
import tiny.lib.log.Logger;
import tiny.lib.misc.blob.EventBus;
import tiny.lib.misc.blob.EventBus.EventListener;

public class AdsConsentActivity extends com.trello.rxlifecycle2.components.support.RxAppCompatActivity
        implements UFolderChooserDialog.FolderCallback, EventListener, PrefsHost {
    /**
     * Shared by all instances of this class and its subclasses; it is null until the first consent
     * result arrives, which is what hasConsentStatus checks.
     */
    private static ConsentStatus consentStatus;

    static final KProperty[] propertyDelegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AdsConsentActivity.class), "prefs", "getPrefs()Lfahrbot/apps/undelete/util/IAppPreferences;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AdsConsentActivity.class), "adsManager", "getAdsManager()Lfahrbot/apps/undelete/util/ads/AdsManager;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AdsConsentActivity.class), "adsPresenter", "getAdsPresenter()Lfahrbot/apps/undelete/util/ads/AdsActivityPresenter;"))};
    public static final Companion Companion = new Companion(null);
    /**
     * Read only through isAdsEnabled, which subclasses may override to hold back the banner.
     */
    private boolean adsEnabled = true;
    /**
     * Receives the resolved folder path from onFolderSelection; the default discards it until
     * setFolderCallback replaces it.
     */
    private Function1<? super String, Unit> folderCallback = IgnoreStringCallback.INSTANCE;
    private final Lazy adsManagerLazy;
    private final Lazy adsPresenterLazy;
    private final Lazy prefsLazy;
    /**
     * Read only through shouldRefreshAds; when that returns true, each consent result also calls
     * initMainActivity.
     */
    private boolean refreshAdsRequested;

    public AdsConsentActivity() {
        this.prefsLazy = LazyKt.lazy(PrefsFactory.INSTANCE);
        this.adsManagerLazy = LazyKt.lazy(AdsManagerFactory.INSTANCE);
        this.adsPresenterLazy = LazyKt.lazy(new AdsPresenterInitializer());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * Creates the presenter session for this activity; as a lazy initializer it runs on the first
     * getAdsPresenter call, which also resolves the ads manager.
     */
    private final class AdsPresenterInitializer extends Lambda<AdsPresenterManager> implements Function0<AdsPresenterManager> {
        AdsPresenterInitializer() {
            super(0);
        }

        @Override
        public AdsPresenterManager invoke() {
            return getAdsManager().createSession(AdsConsentActivity.this);
        }
    }

    /**
     * Each getter resolves its lazy value on the first call and returns that same instance
     * afterwards.
     */
    public final IAppPreferences getPrefs() {
        Lazy lazy = this.prefsLazy;
        KProperty kProperty = propertyDelegates[0];
        return (IAppPreferences) lazy.getValue();
    }

    public final AdsManager getAdsManager() {
        Lazy lazy = this.adsManagerLazy;
        KProperty kProperty = propertyDelegates[1];
        return (AdsManager) lazy.getValue();
    }

    public final AdsPresenterManager getAdsPresenter() {
        Lazy lazy = this.adsPresenterLazy;
        KProperty kProperty = propertyDelegates[2];
        return (AdsPresenterManager) lazy.getValue();
    }

    protected boolean isAdsEnabled() {
        return this.adsEnabled;
    }

    public static final void setConsentStatus(ConsentStatus consentStatus) {
        AdsConsentActivity.consentStatus = consentStatus;
    }

    public static final ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public final void setFolderCallback(Function1<? super String, Unit> callback) {
        folderCallback = callback;
    }

    public boolean shouldRefreshAds() {
        return refreshAdsRequested;
    }

    private final boolean hasConsentStatus() {
        return consentStatus != null;
    }

    @Override
    @SuppressLint({"MissingSuperCall"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventListener listener = this;
        // Consent is requested between the two registrations; the second adds the purchase state
        // event, which onEvent handles alongside the config-change event.
        EventBus.register(listener, "ADS_CONFIG_CHANGED");
        new RxPermissions((FragmentActivity) this).setLogging(false);
        requestConsent(new AdsSetupCallback());
        EventBus.register(listener, true, "ADS_CONFIG_CHANGED", "purchase_state_changed");
    }

    /**
     * Last step of the onCreate consent chain: it shows the banner in the adView slot when ads are
     * enabled, then passes the personalized flag to onAdsStateChanged either way.
     */
    private final class AdsSetupCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
        AdsSetupCallback() {
            super(1);
        }

        @Override
        public Unit invoke(Boolean personalized) {
            onConsentResolved(personalized);
            return Unit.INSTANCE;
        }

        public final void onConsentResolved(boolean personalized) {
            if (isAdsEnabled()) {
                getAdsPresenter().showBannerById(AdsConsentActivity.this, Resources2.id.adView);
            }
            onAdsStateChanged(personalized);
        }
    }

    /**
     * The caller gets a Boolean that is true only for PERSONALIZED consent; every other status,
     * including the UNKNOWN given to premium users, reports false.
     */
    public final void requestConsent(Function1<? super Boolean, Unit> success) {
        fetchConsentStatus(new ConsentResultHandler(success));
    }

    private final class ConsentResultHandler extends Lambda<Unit> implements Function1<ConsentStatus, Unit> {
        private final Function1<? super Boolean, Unit> success;

        ConsentResultHandler(Function1<? super Boolean, Unit> success) {
            super(1);
            this.success = success;
        }

        @Override
        public Unit invoke(ConsentStatus status) {
            handleStatus(status);
            return Unit.INSTANCE;
        }

        /**
         * Persists the status only when it differs from the static copy, so a repeated status
         * skips the preference write and the ads manager update; presenter init and the success
         * callback run on every result.
         */
        public final void handleStatus(ConsentStatus status) {
            ConsentStatus current = AdsConsentActivity.getConsentStatus();
            // For example, a first NON_PERSONALIZED result stores it and passes false to
            // setUserPersonalizedConsent; a second identical result goes straight to init.
            if (current != status) {
                AdsConsentActivity.setConsentStatus(status);
                IAppPreferences prefs = getPrefs();
                Context applicationContext = getApplicationContext();
                prefs.setConsentStatus(applicationContext, status);
                getAdsManager().setUserPersonalizedConsent(AdsConsentActivity.this, status == ConsentStatus.PERSONALIZED);
            }
            if (shouldRefreshAds()) {
                getAdsManager().initMainActivity(AdsConsentActivity.this);
            }
            getAdsPresenter().init(AdsConsentActivity.this);
            success.invoke(status == ConsentStatus.PERSONALIZED);
        }
    }

    /**
     * Picks one of three routes: premium users get UNKNOWN at once, a stored status other than
     * UNKNOWN is used as is, and only a stored UNKNOWN triggers a consent-info update.
     */
    private final void fetchConsentStatus(Function1<? super ConsentStatus, Unit> onResult) {
        ConsentInformation consentInfo = ConsentInformation.getInstance((Context) this);
        if (getPrefs().isPremium()) {
            onResult.invoke(ConsentStatus.UNKNOWN);
            return;
        }
        if (consentInfo.getConsentStatus() != ConsentStatus.UNKNOWN) {
            ConsentStatus consentStatus = consentInfo.getConsentStatus();
            onResult.invoke(consentStatus);
        } else {
            // The result arrives later through ConsentInfoListener, so onResult may run after
            // onCreate has returned.
            consentInfo.requestConsentInfoUpdate(new String[]{"pub-0000000000000000"}, new ConsentInfoListener(consentInfo, onResult));
        }
    }

    /**
     * Decides the status after an update: outside the EEA it is PERSONALIZED, a known status
     * passes through, and only UNKNOWN inside the EEA or an unknown location shows the consent
     * form.
     */
    private final class ConsentInfoListener implements ConsentInfoUpdateListener {
        private final ConsentInformation consentInfo;
        private final Function1<? super ConsentStatus, Unit> onResult;

        ConsentInfoListener(ConsentInformation consentInfo, Function1<? super ConsentStatus, Unit> onResult) {
            this.consentInfo = consentInfo;
            this.onResult = onResult;
        }

        @Override
        public void onConsentInfoUpdated(final ConsentStatus status) {
            if (!consentInfo.isRequestLocationInEeaOrUnknown()) {
                onResult.invoke(ConsentStatus.PERSONALIZED);
                return;
            }
            if (status != ConsentStatus.UNKNOWN) {
                onResult.invoke(status);
                return;
            }
            try {
                // The form offers personalized and non-personalized ads and the app's ad
                // providers; the privacy URL comes from a string resource, and a malformed one is
                // rethrown unchecked.
                new UserConsentForm.Builder(AdsConsentActivity.this, new URL(getString(Resources2.string.privacy_url)))
                        .withPersonalizedAdsOption().withNonPersonalizedAdsOption()
                        .withResetConsentText("in the app About page").withAdProviders(getPrefs().getAdProviders())
                        .withListener(new UserConsentFormListener() {
                            @Override
                            public void onConsentFormLoaded(UserConsentForm form) {
                                super.onConsentFormLoaded(form);
                                form.show();
                            }

                            @Override
                            public void onConsentFormClosed(ConsentStatus closedStatus, Boolean userPrefersAdFree) {
                                super.onConsentFormClosed(closedStatus, userPrefersAdFree);
                                // Writes the choice back to the consent SDK so a later
                                // fetchConsentStatus reads it instead of requesting an update; a
                                // null choice is reported as UNKNOWN.
                                consentInfo.setConsentStatus(closedStatus);
                                onResult.invoke(closedStatus == null ? ConsentStatus.UNKNOWN : closedStatus);
                            }

                            @Override
                            public void onConsentFormError(String reason) {
                                super.onConsentFormError(reason);
                                // On a form error inside the EEA or an unknown location the
                                // original UNKNOWN is passed on, so the caller receives false;
                                // elsewhere it is PERSONALIZED.
                                if (consentInfo.isRequestLocationInEeaOrUnknown()) {
                                    onResult.invoke(status);
                                } else {
                                    onResult.invoke(ConsentStatus.PERSONALIZED);
                                }
                            }
                        }).build().load();
                Logger.log("UCS", "Loading form...");
            } catch (MalformedURLException e) {
                throw AdsConsentActivity.<RuntimeException>sneakyThrow(e);
            }
        }

        @Override
        public void onFailedToUpdateConsentInfo(String reason) {
            // A failed update gives UNKNOWN inside the EEA or an unknown location, which
            // handleStatus reports as non-personalized, and PERSONALIZED elsewhere.
            if (consentInfo.isRequestLocationInEeaOrUnknown()) {
                onResult.invoke(ConsentStatus.UNKNOWN);
            } else {
                onResult.invoke(ConsentStatus.PERSONALIZED);
            }
        }
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void onEvent(String event, Object[] args) {
        // Both events matter only once the user is premium; the banner is then removed from the
        // adView slot.
        if ((Intrinsics.areEqual(event, "ADS_CONFIG_CHANGED") || Intrinsics.areEqual(event, "purchase_state_changed")) && getPrefs().isPremium()) {
            getAdsPresenter().clearBannerById((Activity) this, Resources2.id.adView);
        }
    }

    /**
     * Fetches a rewarded ad bound to this activity's lifecycle until DESTROY and runs action on
     * Success. The holder starts empty; the state listener fills it on Loading, and the dismiss
     * action empties the screen on Showing, Success or error.
     */
    public final void bindUntilEvent(Function0<Unit> action) {
        ObjectRef dialog = new ObjectRef();
        dialog.element = null;
        DismissDialogAction dismissAction = new DismissDialogAction(dialog);
        io.reactivex.Observable ads = getAdsPresenter().fetchAds((Activity) this, (LifecycleProvider) this, ActivityEvent.DESTROY)
                .doOnError(error -> dismissAction.dismissDialog());
        Function1 onAdState = new AdLoadStateListener(dialog, dismissAction, action);
        // The arguments are, in order, the error handler, a completion handler that does nothing,
        // and the per-item state handler.
        io.reactivex.rxkotlin.SubscribersKt.subscribeBy(ads, new RewardErrorHandler(action), NoOpAction.INSTANCE, onAdState);
    }

    /** The name the screens call bindUntilEvent by: watch a rewarded ad, then run action. */
    public final void rewardCallback(Function0<Unit> action) {
        bindUntilEvent(action);
    }

    private final class RewardErrorHandler extends Lambda<Unit> implements Function1<Throwable, Unit> {
        private final Function0<Unit> action;

        RewardErrorHandler(Function0<Unit> action) {
            super(1);
            this.action = action;
        }

        @Override
        public Unit invoke(Throwable error) {
            onError(error);
            return Unit.INSTANCE;
        }

        /**
         * Logs the failure and shows an alert whose retry button restarts the whole fetch with the
         * same action; cancel only closes the alert.
         */
        public final void onError(Throwable error) {
            Logs.error(AdsConsentActivity.this, "onErrorReward", error);
            Dialogs.INSTANCE.ensureReady();
            AlertBuilder alert = new AlertBuilder();
            alert.setTitle(Resources2.string.error);
            alert.setMessage(Resources2.string.message_failed_to_get_ad);
            alert.setPositiveButton(Resources2.string.retry, dialogInterface -> {
                bindUntilEvent(action);
                return Unit.INSTANCE;
            });
            alert.setNegativeText(android.R.string.cancel);
            alert.create().show();
        }
    }

    @Override
    protected void onPause() {
        // The presenter pauses before the activity's own pause and resumes after its resume.
        getAdsPresenter().onPause((Activity) this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAdsPresenter().onResume((Activity) this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Skipped until a consent result has been recorded in the static field; a null bundle is
        // replaced by a new empty one so the presenter is never given null.
        if (hasConsentStatus()) {
            getAdsPresenter().onSaveInstanceState((Activity) this, outState != null ? outState : new Bundle());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (hasConsentStatus()) {
            // Restoring hands the bundle to the presenter's onCreate, under the same consent check
            // and null handling as saving.
            getAdsPresenter().onCreate((Activity) this, savedInstanceState != null ? savedInstanceState : new Bundle());
        }
    }

    @Override
    public void onFolderSelection(UFolderChooserDialog dialog, File folder) {
        // The absolute path goes through the storage registry's resolver; the resolved form is
        // what gets stored as default and passed to the callback.
        String folderPath = StorageRegistry.resources.get().resolve(folder.getAbsolutePath());
        if (dialog.isSetAsDefault()) {
            getPrefs().setDefaultFolder(folderPath);
        }
        this.folderCallback.invoke(folderPath);
    }

    @Override
    public void onFolderChooserDismissed(UFolderChooserDialog dialog) {
    }

    /**
     * Hook for subclasses, called after each consent result with true only for personalized
     * consent; it does nothing here.
     */
    protected void onAdsStateChanged(boolean userPersonalizedState) {
    }
}
