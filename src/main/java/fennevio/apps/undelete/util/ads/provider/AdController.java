/*
 * Contract for a per-activity ad controller: it names its provider, creates interstitial and
 * banner ads as Completables, reports AdState changes as an Observable, and receives the
 * activity's lifecycle calls. init and onResume have empty defaults. DefaultImpls holds static
 * bodies for four other hooks that do nothing beyond rejecting a null activity or bundle.
 */
package fennevio.apps.undelete.util.ads.provider;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import io.reactivex.Observable;

import kotlin.jvm.internal.Intrinsics;

public interface AdController {
    AdProvider2 getProvider();

    io.reactivex.Completable createInterstitial(Activity var1);

    io.reactivex.Completable createBanner(Activity var1, ViewGroup var2);

    Observable<AdController.AdState> observeState(Activity var1);

    void onStart(Activity var1);

    void onCreate(Activity var1, Bundle var2);

    void onPause(Activity var1);


    void onSaveInstanceState(Activity var1, Bundle var2);

    void onDestroy(Activity var1);

    /** Called when the presenter manager is initialised for an activity; nothing to do by default. */
    default void init(Activity activity) {
    }

    /** Mirrors Activity.onResume; nothing to do by default. */
    default void onResume(Activity activity) {
    }

    /**
     * Stages an ad passes through, as emitted by observeState.
     */
    public static enum AdState {
        Loading,
        Showing,
        Success,
        Closed;

        private AdState() {
        }
    }

    /**
     * Each method takes the controller as its first argument and only checks its other arguments
     * for null; a null bundle throws even though the hook does nothing else.
     */
    final class DefaultImpls{
        public static void onStart(AdController controller, Activity activity) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
        }

        public static void onCreate(AdController controller, Activity activity, Bundle bundle) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(bundle, "bundle");
        }

        public static void onPause(AdController controller, Activity activity) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
        }

        public static void onSaveInstanceState(AdController controller, Activity activity, Bundle bundle) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(bundle, "bundle");
        }
    }
}
