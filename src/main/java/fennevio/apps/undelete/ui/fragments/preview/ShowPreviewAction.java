/*
 * Applies a loaded result on the fragment. It hands the result to the task's display closure,
 * shows the metadata when the task's loaded flag is set, then leaves the loading state and clears
 * any message.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import java.util.concurrent.Future;

import tiny.lib.async.AsyncContext;
import tiny.lib.async.Diagnostics;

final class ShowPreviewAction extends Lambda implements Function1 {
    @Override
    public Object invoke(Object obj) {
        applyResult((PreviewFragment) obj);
        return Unit.INSTANCE;
    }

    public final void applyResult(PreviewFragment previewFragment) {
        Intrinsics.checkParameterIsNotNull(previewFragment, "$receiver");
        // If display or showMetadata throws, setLoading(false) is never reached. The posted
        // ShowNoPreviewAction hides the progress and the frame instead, and the exception is
        // logged through Diagnostics.error.
        try {
            this.loadTask.task.getDisplay().invoke(this.result);
            if (this.loadTask.task.isLoaded()) {
                previewFragment.showMetadata(this.loadTask.file);
            }
            previewFragment.setLoading(false);
            previewFragment.showMessage(0);
        } catch (Exception exception) {
            Future a = this.context.onUiThread(ShowNoPreviewAction.INSTANCE);
            if (a == null || !(a instanceof CharSequence)) {
                Diagnostics.error(previewFragment, "Error", (Throwable) exception);
                return;
            } else {
            	Diagnostics.error(previewFragment, a, (Throwable) exception);
            }
        }
    }

   ShowPreviewAction(Object obj, LoadPreviewTask loadPreviewTask, AsyncContext asyncContext) {
        super(1);
        this.result = obj;
        this.loadTask = loadPreviewTask;
        this.context = asyncContext;
    }

    /**
     * Value produced by the loader; it is passed to the display closure without a type check.
     */
    final Object result;
    final LoadPreviewTask loadTask;
    final AsyncContext context;
}
