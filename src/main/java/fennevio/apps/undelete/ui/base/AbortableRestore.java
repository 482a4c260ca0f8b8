package fennevio.apps.undelete.ui.base;

import android.content.Context;
import android.support.v7.view.ActionMode;

import fennevio.apps.undelete.config.res.Resources2;
import fennevio.apps.undelete.ui.widgets.GrowingLayout;
import fennevio.apps.undelete.util.IAppPreferences;
import fennevio.apps.undelete.util.SyncListener;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import tiny.lib.threads.DialogBuilders.AlertBuilder;
import tiny.lib.ext.android.dialogs.Dialogs;

public interface AbortableRestore {

    public static final class AbortRestoreHelper {

        /**
         * Returns true when no restore is running, so the caller can go on at once. Otherwise it
         * shows a confirm dialog and returns false. The abort happens only if the user presses
         * Abort.
         */
        public static boolean confirmAbort(AbortableRestore restore) {
            if (!restore.isRestoring()) {
                return true;
            }
            Dialogs.INSTANCE.ensureReady();
            AlertBuilder alert = new AlertBuilder();
            alert.setTitle(Resources2.string.confirmAbort);
            alert.setMessage(Resources2.string.abortRestore);
            alert.setPositiveButton(Resources2.string.abort, dialogInterface -> {
                // If Abort is pressed while the flag is already set, the aborting state is cleared
                // and the progress view removed before the flag is set again.
                if (restore.getAbortFlag2().get()) {
                    restore.setAborting2(false);
                    restore.getProgressLayout().removeView(restore.getProgressDisplay2().getView());
                }
                restore.getProgressDisplay2().setMessage(Resources2.string.message_aborting);
                restore.getAbortFlag2().set(true);
                return Unit.INSTANCE;
            });
            alert.setNegativeText(Resources2.string.no);
            alert.create().show();
            return false;
        }
    }

    ActionMode getActionMode();

    Context getContext();

    AtomicBoolean getAbortFlag2();

    IAppPreferences getPrefs();

    ProgressNotifier getProgressDisplay2();

    SyncListener getFileList();

    GrowingLayout getProgressLayout();

    boolean isRestoring();

    void setAborting2(boolean z);
}
