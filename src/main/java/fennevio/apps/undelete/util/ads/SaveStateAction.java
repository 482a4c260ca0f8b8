/*
 * Passes the activity and the outgoing state bundle to one presenter's onSaveInstanceState;
 * AdsPresenterManager runs it for each presenter in insertion order, so all write into the same
 * bundle, and an exception from one is logged without stopping the rest.
 */
package fennevio.apps.undelete.util.ads;

import android.app.Activity;
import android.os.Bundle;

import fennevio.apps.undelete.util.ads.provider.AdController;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SaveStateAction extends Lambda implements Function1 {
    final Activity activity;
    final Bundle bundle;
    @Override
    public Object invoke(Object obj) {
        this.invoke(((AdController)obj));
        return Unit.INSTANCE;
    }
    public final void invoke(AdController presenter) {
        presenter.onSaveInstanceState(activity, bundle);
    }
    SaveStateAction(Activity activity, Bundle bundle) {
        super(1);
        this.activity = activity;
        this.bundle = bundle;
    }
}
