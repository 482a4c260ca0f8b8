/*
 * Step that ShowPreviewAction posts when showing a loaded result throws. It shows the same
 * no_preview_failed message as ShowFailureAction, which hides the progress and the frame.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import fennevio.apps.undelete.config.res.Resources2.StringIds;

final class ShowNoPreviewAction extends Lambda implements Function1 {
    @Override
    public Object invoke(Object obj) {
        showNoPreview((PreviewFragment) obj);
        return Unit.INSTANCE;
    }

    public final void showNoPreview(PreviewFragment previewFragment) {
        Intrinsics.checkParameterIsNotNull(previewFragment, "$receiver");
        previewFragment.showMessage(StringIds.no_preview_failed);
    }

    ShowNoPreviewAction() {
        super(1);
    }

    /**
     * It holds no state; this single instance is reused for every such failure.
     */
    public static final ShowNoPreviewAction INSTANCE = new ShowNoPreviewAction();
}
