/*
 * Reacts to each ad state reported while a rewarded ad is fetched. On Loading it builds an
 * indeterminate progress dialog and stores it in the shared holder. On Showing or Success it
 * closes that dialog through the shared dismiss action, and on Success it then runs the caller's
 * action. Other states do nothing.
 */
package fennevio.apps.undelete.ui.base;

import android.app.Dialog;

import fennevio.apps.undelete.config.res.Resources2;
import fennevio.apps.undelete.util.ads.provider.AdController.AdState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;
import tiny.lib.threads.DialogBuilders.ProgressBuilder;
import tiny.lib.ext.android.dialogs.Dialogs;

final class AdLoadStateListener extends Lambda<Unit> implements Function1<AdState, Unit> {
    /**
     * Holder shared with DismissDialogAction, so the dialog created here is the one that action
     * later closes.
     */
    final ObjectRef dialogRef;
    final DismissDialogAction dismissAction;
    final Function0 onSuccess;

    public final void handleState(AdState state) {
        switch (state) {
            case Loading: {
                ObjectRef objectRef = this.dialogRef;
                Dialogs.INSTANCE.ensureReady();
                ProgressBuilder progress = new ProgressBuilder();
                progress.setTitle(Resources2.string.working);
                progress.setMessage(Resources2.string.message_preparing_adwert);
                progress.setIndeterminate(true);
                // The dialog goes into the shared holder before it is shown, so a later Showing,
                // Success or error can dismiss it.
                objectRef.element = (Dialog) progress.create();
                Dialog dialog = (Dialog) this.dialogRef.element;
                if (dialog != null) {
                    dialog.show();
                }
                break;
            }
            case Showing:
                this.dismissAction.dismissDialog();
                break;
            case Success:
                this.dismissAction.dismissDialog();
                // Dismissal comes first, so the progress dialog is closed before the caller's
                // action runs.
                this.onSuccess.invoke();
                break;
            default:
                break;
        }
    }

    AdLoadStateListener(ObjectRef dialogRef, DismissDialogAction dismissAction, Function0 onSuccess) {
        super(1);
        this.dialogRef = dialogRef;
        this.dismissAction = dismissAction;
        this.onSuccess = onSuccess;
    }

    @Override
    public Unit invoke(AdState state) {
        handleState(state);
        return Unit.INSTANCE;
    }
}
