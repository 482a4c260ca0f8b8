package fennevio.apps.undelete.ui.fragments.preview;

import c.e.a.b_2;
import c.e.b.l;
import c.e.b.m;
import c.s;

import fennevio.apps.undelete.storage.FileObject;

import java.util.concurrent.Future;

import tiny.lib.async.AsyncContext;
import tiny.lib.async.Diagnostics;

/**
 * Background step: runs the task's loader on the file and posts the result to the UI thread for
 * display.
 */
final class LoadPreviewTask extends m implements b_2 {
    @Override
    public Object a(Object obj) {
        loadInBackground((AsyncContext) obj);
        return s.a;
    }

    public final void loadInBackground(AsyncContext<PreviewFragment> asyncContext) {
        l.b(asyncContext, "$receiver");
        Future a;
        try {
            Object a2 = this.task.getLoad().a(this.file);
            // Display and view changes happen only on the UI thread, so the result is handed over
            // through onUiThread.
            asyncContext.onUiThread(new ShowPreviewAction(a2, this, asyncContext));
        } catch (Exception exception) {
            // A loader exception shows the failure message. That message also hides the progress
            // indicator.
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

    final PreviewFragment.PreviewTask task;
    final FileObject file;
}
