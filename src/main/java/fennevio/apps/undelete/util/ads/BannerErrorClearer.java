/*
 * Final error callback of showBanner: logs the failure and removes every child of the parent view,
 * so a failed or timed-out banner leaves the container empty. It runs only once every presenter
 * has failed.
 */
package fennevio.apps.undelete.util.ads;

import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BannerErrorClearer extends Lambda implements Function1 {
    final ViewGroup parentView;
    @Override
    public Object invoke(Object obj) {
        this.invoke((Throwable)obj);
        return Unit.INSTANCE;
    }
    public final void invoke(Throwable it) {
        AdsPresenterManager.getLog().warn("showBanner(): Error", it);
        this.parentView.removeAllViews();
    }
    BannerErrorClearer(ViewGroup parentViewGroup) {
        super(1);
        this.parentView = parentViewGroup;
    }
}
