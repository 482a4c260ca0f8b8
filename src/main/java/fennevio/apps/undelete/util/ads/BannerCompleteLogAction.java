/*
 * Logs a debug line once the whole banner chain completes, including when ads are disabled or no
 * banner presenter matched and nothing was shown.
 */
package fennevio.apps.undelete.util.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BannerCompleteLogAction extends Lambda implements Function0 {
    public static final BannerCompleteLogAction INSTANCE = new BannerCompleteLogAction();
    public final void run() {
        AdsPresenterManager.getLog().debug("showBanner(): Complete");
    }
    @Override
    public Object invoke() {
        this.run();
        return Unit.INSTANCE;
    }
    BannerCompleteLogAction() {
        super(0);
    }
}
