/*
 * A single shared SyncListener turns scan, restore and rating callbacks into Firebase Analytics
 * events, each with a small Bundle of parameters or none. The FirebaseAnalytics instance is
 * created on first use by AnalyticsFactory, which asks the scope held by ScopeHolder for an
 * instance by type, so that scope must be ready before the first callback arrives. A null category
 * is reported as "unknown", while a null type or root_status makes the Intrinsics checks throw
 * before any event is logged. onFileCopied is onFileResult with a count of 1.
 */
package fennevio.apps.image.recovery.analytics;

import android.os.Bundle;

import app.di.ScopeHolder;
import app.di.core.reflect.TypeReference;
import app.di.core.TypeToken;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.google.firebase.analytics.FirebaseAnalytics;

import fennevio.apps.undelete.util.SyncListener;

/**
 * Firebase analytics for Recovery
 */

public final class RecoveryAnalytics implements SyncListener {

    /**
     * The constructor is private, so this is the only instance that can be registered as the
     * listener.
     */
    public static final RecoveryAnalytics INSTANCE = new RecoveryAnalytics();

    /**
     * kotlin.lazy runs the factory on the first getValue and keeps its result for every later
     * call; the default lazy mode synchronizes that first call across threads.
     */
    private static final Lazy analyticsLazy = LazyKt.lazy((Function0) AnalyticsFactory.INSTANCE);

    private RecoveryAnalytics(){
    }

    @Override
    public void onErrorCode(int errorCode) {
        FirebaseAnalytics analytics = getAnalytics();

        Bundle bundle = new Bundle();
        // The integer code is widened to a long and stored under the key "files_count".
        bundle.putLong("files_count", errorCode);

        analytics.logEvent("image_rec_file_shred", bundle);
    }

    @Override
    public void onStarted() {
        // A null Bundle logs the event with no parameters.
        getAnalytics().logEvent("image_scan", null);
    }

    @Override
    public void onFileFound(String type, String category, String root_status) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        // The error message names the root_status check "root", not "root_status".
        Intrinsics.checkParameterIsNotNull(root_status, "root");

        FirebaseAnalytics analytics = getAnalytics();

        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        // Mapping null to "unknown" means the category parameter is present on every
        // image_rec_file_preview event.
        bundle.putString("category", (category==null) ? "unknown" : category);
        bundle.putString("root_status", root_status);

        analytics.logEvent("image_rec_file_preview", bundle);
    }

    @Override
    public void onFileSkipped(String category) {
        FirebaseAnalytics analytics = getAnalytics();

        Bundle bundle = new Bundle();
        bundle.putString("category", (category==null) ? "unknown" : category);

        analytics.logEvent("image_rec_file_scan", bundle);
    }

    @Override
    public void onFolderReady(String category) {
        FirebaseAnalytics analytics = getAnalytics();

        Bundle bundle = new Bundle();
        bundle.putString("category", (category==null) ? "unknown" : category);

        analytics.logEvent("image_rec_generic_scan", bundle);
    }

    @Override
    public void onMessage(String category) {
        FirebaseAnalytics analytics = getAnalytics();

        Bundle bundle = new Bundle();
        bundle.putString("category", (category==null) ? "unknown" : category);

        analytics.logEvent("image_rec_shred_scan", bundle);
    }

    @Override
    public void onFinished() {
        getAnalytics().logEvent("image_rec_journal_scan", null);
    }


    // Recovery File restore
    @Override
    public void onFileCopied(String type, String category, String root_status) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(root_status, "root");

        // For example, onFileCopied("T", null, "R") logs image_rec_file_restore with count=1, type
        // "T", root_status "R" and category "unknown".
        onFileResult(1, type, category, root_status);
    }

    @Override
    public void onFileResult(int count, String type, String category, String root_status) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(root_status, "root");

        FirebaseAnalytics analytics = getAnalytics();

        Bundle bundle = new Bundle();
        bundle.putLong("count", count);
        bundle.putString("root_status", root_status);
        bundle.putString("type", type);
        bundle.putString("category", (category==null) ? "unknown" : category);

        analytics.logEvent("image_rec_file_restore", bundle);
    }

    @Override
    public void onProgressChanged(float rating) {
        FirebaseAnalytics analytics = getAnalytics();

        Bundle bundle = new Bundle();
        // The float is widened to a double, so 4.5f is logged as 4.5.
        bundle.putDouble("rating", rating);

        analytics.logEvent("image_rec_user_review", bundle);
    }

    /**
     * The first call here runs AnalyticsFactory.invoke through the lazy, and every later call
     * returns that same instance.
     */
    private FirebaseAnalytics getAnalytics() {
        Lazy lazy = analyticsLazy;
        KProperty property = delegates[0];
        return (FirebaseAnalytics) lazy.getValue();
    }

    /**
     * Kotlin reflection descriptor for a property named analytics whose getter is getAnalytics().
     */
    static final KProperty[] delegates = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RecoveryAnalytics.class), "analytics", "getAnalytics()Lcom/google/firebase/analytics/FirebaseAnalytics;"))};

    /**
     * The Lambda super argument 0 is the arity, matching Function0.invoke with no arguments.
     */
    static final class AnalyticsFactory extends Lambda implements Function0 {

        public static final AnalyticsFactory INSTANCE = new AnalyticsFactory();

        public final Object invoke() {
            // The anonymous subclass keeps FirebaseAnalytics in its generic supertype, which is
            // how a type token can report the type at run time.
            TypeReference r = new TypeReference<FirebaseAnalytics>() {
            };

            // The lookup result is returned as Object, and getAnalytics casts it to
            // FirebaseAnalytics.
            return ScopeHolder.getScope().getInstance(((TypeToken) r).getType());
        }

        AnalyticsFactory() {
            super(0);
        }
    }

}
