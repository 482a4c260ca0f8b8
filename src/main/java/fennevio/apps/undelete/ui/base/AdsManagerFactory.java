package fennevio.apps.undelete.ui.base;

import fennevio.apps.undelete.util.ads.AdsManager;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Lazy initializer for the activity's ads manager. LazyKt.lazy runs it once per activity, on first
 * access.
 */
public final class AdsManagerFactory extends Lambda implements Function0<AdsManager> {
    public static final AdsManagerFactory INSTANCE = new AdsManagerFactory();

    @Override
    public final AdsManager invoke() {
        Object object = f.a.a.a_2.a().a(((f.a.a.a.h) new f.a.a.a.a_2<AdsManager>() {
        }).a());
        return (AdsManager) object;
    }

    public AdsManagerFactory() {
        super(0);
    }
}
