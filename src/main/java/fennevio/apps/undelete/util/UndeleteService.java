/*
 * Turns two intent actions into EventBus events: an intent to resume the background scan or to
 * pause the scan fires an event under the same action string. Any other action, a null action or a
 * null intent does nothing.
 */
package fennevio.apps.undelete.util;

import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;
import tiny.lib.misc.app.ExIntentService;
import tiny.lib.misc.blob.EventBus;

public final class UndeleteService extends ExIntentService {

    public static final ActionNames Companion = new ActionNames(null);
    public static final String ACTION_RESUME_SCAN_BACKGROUND = "ACTION_RESUME_SCAN_BACKGROUND";
    public static final String ACTION_PAUSE_SCAN = "ACTION_PAUSE_SCAN";

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent != null ? intent.getAction() : null;

        if (Intrinsics.areEqual(action, ACTION_RESUME_SCAN_BACKGROUND)) EventBus.fire(ACTION_RESUME_SCAN_BACKGROUND);
        else if (Intrinsics.areEqual(action, ACTION_PAUSE_SCAN)) EventBus.fire(ACTION_PAUSE_SCAN);
    }

    /**
     * Companion holder that exposes the two action strings; the marker constructor only forwards
     * to the private one.
     */
    public static final class ActionNames {
        private ActionNames() {
        }

        public ActionNames(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final String getResumeScanAction() { return ACTION_RESUME_SCAN_BACKGROUND; }
        public final String getPauseScanAction() { return ACTION_PAUSE_SCAN; }
    }
}
