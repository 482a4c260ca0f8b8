package fennevio.apps.undelete.ui.base;

import android.support.v7.view.ActionMode;

import fennevio.apps.undelete.config.res.Resources2;
import fennevio.apps.undelete.ui.widgets.GrowingLayout;
import fennevio.apps.undelete.util.SyncListener;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import tiny.lib.threads.DialogBuilders.AlertBuilder;
import tiny.lib.ext.android.dialogs.Dialogs;

public interface AbortableShred {

    public static final class AbortShredHelper {

        /**
         * Returns true when no shred is running. Otherwise it asks for confirmation and returns
         * false. The abort starts only from the dialog's Abort button.
         */
        public static boolean confirmAbort(AbortableShred shred) {
            if (!shred.isShredding()) {
                return true;
            }
            Dialogs.INSTANCE.ensureReady();
            AlertBuilder alert = new AlertBuilder();
            alert.setTitle(Resources2.string.confirmAbort);
            alert.setMessage(Resources2.string.abortShred);
            alert.setPositiveButton(Resources2.string.abort, dialogInterface -> {
                // A repeated Abort, with the flag already set, clears the aborting state and
                // removes the progress view first.
                if (shred.getAbortFlag().get()) {
                    shred.setAborting(false);
                    shred.getProgressLayout().removeView(shred.getProgressDisplay().getView());
                }
                shred.getProgressDisplay().setMessage(Resources2.string.message_aborting);
                shred.getAbortFlag().set(true);
                return Unit.INSTANCE;
            });
            alert.setNegativeText(Resources2.string.no);
            alert.create().show();
            return false;
        }
    }

    AtomicBoolean getAbortFlag();

    SyncListener getFileList();

    GrowingLayout getProgressLayout();

    ActionMode getActionMode();

    ProgressNotifier getProgressDisplay();

    boolean isShredding();

    void setAborting(boolean z);
}
