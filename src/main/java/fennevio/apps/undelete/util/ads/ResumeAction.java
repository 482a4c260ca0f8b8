/*
 * Calls onResume, with the activity captured at construction, on one presenter;
 * AdsPresenterManager.onResume applies it to every presenter in map order, logging and skipping
 * any that throws.
 */
package fennevio.apps.undelete.util.ads;

import android.app.Activity;

import fennevio.apps.undelete.util.ads.provider.AdController;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ResumeAction extends Lambda implements Function1 {
    final Activity activity;
    @Override
    public Object invoke(Object obj) {
        this.invoke((AdController)obj);
        return Unit.INSTANCE;
    }
    public final void invoke(AdController adController) {
        adController.onResume(activity);
    }

    ResumeAction(Activity activity) {
        super(1);
        this.activity = activity;
    }
}
