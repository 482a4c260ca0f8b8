/*
 * Step that LoadPreviewTask posts through onUiThread when loading throws. It replaces the preview
 * with the no_preview_failed message, which also hides the progress and the frame.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import fennevio.apps.undelete.config.res.Resources2.StringIds;

final class ShowFailureAction extends Lambda implements Function1 {
    @Override
    public Object invoke(Object obj) {
        showFailure((PreviewFragment) obj);
        return Unit.INSTANCE;
    }

    public final void showFailure(PreviewFragment previewFragment) {
        Intrinsics.checkParameterIsNotNull(previewFragment, "$receiver");
        previewFragment.showMessage(StringIds.no_preview_failed);
    }

    ShowFailureAction() {
        super(1);
    }

    /**
     * It holds no state, so one shared instance serves every failure.
     */
    public static final ShowFailureAction INSTANCE = new ShowFailureAction();
}
