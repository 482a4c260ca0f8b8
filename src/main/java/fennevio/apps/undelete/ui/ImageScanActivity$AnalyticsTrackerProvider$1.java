package fennevio.apps.undelete.ui;

import fennevio.apps.undelete.util.SyncListener;

/** Type token for the analytics tracker (SyncListener). */
public final class ImageScanActivity$AnalyticsTrackerProvider$1 extends uy.kohesive.injekt.api.FullTypeReference<SyncListener> {
    /**
     * Subclassing keeps SyncListener in the generic superclass signature at runtime.
     */
    ImageScanActivity$AnalyticsTrackerProvider$1() {}
}
