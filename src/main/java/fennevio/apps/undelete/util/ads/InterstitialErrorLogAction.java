/*
 * Final error callback of showInterstitial: logs the failure as a warning, reached after every
 * presenter failed or when throttling rejected the request. Unlike completion, it leaves alone the
 * time the wall interval is measured from.
 */
package fennevio.apps.undelete.util.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class InterstitialErrorLogAction extends Lambda implements Function1 {
    public static final InterstitialErrorLogAction INSTANCE = new InterstitialErrorLogAction();
    @Override
    public Object invoke(Object obj) {
        this.invoke((Throwable)obj);
        return Unit.INSTANCE;
    }
    public final void invoke(Throwable it) {
        AdsPresenterManager.getLog().warn("showInterstitial(): Error", it);
    }
    InterstitialErrorLogAction() {
        super(1);
    }
}
