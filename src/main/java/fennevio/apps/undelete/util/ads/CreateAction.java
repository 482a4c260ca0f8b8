/*
 * Forwards onCreate, with the activity and saved-state bundle captured at construction, to one
 * presenter; AdsPresenterManager.onCreate runs it over all presenters through forEachPresenter,
 * which logs and skips any presenter that throws.
 */
package fennevio.apps.undelete.util.ads;

import android.app.Activity;
import android.os.Bundle;

import fennevio.apps.undelete.util.ads.provider.AdController;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CreateAction extends Lambda implements Function1 {
    final Activity activity;
    final Bundle bundle;
    @Override
    public Object invoke(Object obj) {
        this.invoke((AdController)obj);
        return Unit.INSTANCE;
    }
    public final void invoke(AdController presenter) {
        presenter.onCreate(activity, bundle);
    }
    CreateAction(Activity activity, Bundle bundle) {
        super(1);
        this.activity = activity;
        this.bundle = bundle;
    }
}
