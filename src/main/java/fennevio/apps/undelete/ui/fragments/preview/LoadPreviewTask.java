/*
 * Background half of a preview load: it runs the task's loader on the file, then posts either the
 * result or the failure message back to the fragment through onUiThread.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import fennevio.apps.undelete.storage.FileObject;

import java.util.concurrent.Future;

import tiny.lib.async.AsyncContext;
import tiny.lib.async.Diagnostics;

final class LoadPreviewTask extends Lambda implements Function1 {
    @Override
    public Object invoke(Object obj) {
        loadInBackground((AsyncContext) obj);
        return Unit.INSTANCE;
    }

    public final void loadInBackground(AsyncContext<PreviewFragment> asyncContext) {
        Intrinsics.checkParameterIsNotNull(asyncContext, "$receiver");
        Future a;
        // Any exception from the loader lands in this catch, including the IllegalStateException
        // getLoad throws when no loader was set. It shows the failure message instead of the
        // preview and is then logged through Diagnostics.error.
        try {
            Object a2 = this.task.getLoad().invoke(this.file);
            asyncContext.onUiThread(new ShowPreviewAction(a2, this, asyncContext));
        } catch (Exception exception) {
            a = asyncContext.onUiThread(ShowFailureAction.INSTANCE);
            if (a == null || !(a instanceof CharSequence)) {
                Diagnostics.error(asyncContext, "Error", (Throwable) exception);
                return;
            } else {
            	Diagnostics.error(asyncContext, a, (Throwable) exception);
            }
        }
    }

    LoadPreviewTask(PreviewFragment.PreviewTask previewTask, FileObject FileObject) {
        super(1);
        this.task = previewTask;
        this.file = FileObject;
    }

    /**
     * ShowPreviewAction reads these fields to reach the display closure and the file whose
     * metadata it shows.
     */
    final PreviewFragment.PreviewTask task;
    final FileObject file;
}
