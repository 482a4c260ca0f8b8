package fennevio.apps.undelete.ui;

import fennevio.apps.undelete.util.IAnalyticsTracker;

/** Type token for IAnalyticsTracker. */
public final class ImageScanActivity$AnalyticsTrackerProvider$1 extends uy.kohesive.injekt.api.FullTypeReference<IAnalyticsTracker> {
    /**
     * Subclassing keeps IAnalyticsTracker in the generic superclass signature at runtime.
     */
    ImageScanActivity$AnalyticsTrackerProvider$1() {}
}
