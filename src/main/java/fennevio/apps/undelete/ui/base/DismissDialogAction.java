/*
 * Closes whatever dialog the shared holder contains, if it is showing. It reads the holder at call
 * time, so it dismisses the dialog the state listener stored later, even though it was built while
 * the holder was still empty.
 */
package fennevio.apps.undelete.ui.base;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

final class DismissDialogAction extends Lambda<Unit> implements Function0<Unit> {
    final ObjectRef dialogRef;

    public final void dismissDialog() {
        try {
            Dialog dialog = (Dialog) this.dialogRef.element;
            if (dialog != null && dialog.isShowing()) {
                dialog = (Dialog) this.dialogRef.element;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        } catch (Exception ignored) {
            // the dialog's window may already be gone
        }
    }

    DismissDialogAction(ObjectRef dialogRef) {
        super(0);
        this.dialogRef = dialogRef;
    }

    @Override
    public Unit invoke() {
        dismissDialog();
        return Unit.INSTANCE;
    }
}
