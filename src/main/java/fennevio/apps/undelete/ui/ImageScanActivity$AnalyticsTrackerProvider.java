package fennevio.apps.undelete.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Resolves the analytics tracker by its type token. */
public final class ImageScanActivity$AnalyticsTrackerProvider extends Lambda implements Function0 {
    /**
     * Stateless singleton shared by every activity's lazy tracker delegate.
     */
    public static final ImageScanActivity$AnalyticsTrackerProvider INSTANCE = new ImageScanActivity$AnalyticsTrackerProvider();

    @Override
    public final Object invoke() {
        // Each call builds a fresh type token; the lazy delegate ensures this runs once per
        // activity.
        return uy.kohesive.injekt.InjektKt.getInjekt().getInstance(((uy.kohesive.injekt.api.TypeReference) new ImageScanActivity$AnalyticsTrackerProvider$1()).getType());
    }

    public ImageScanActivity$AnalyticsTrackerProvider() {
        super(0);
    }
}
