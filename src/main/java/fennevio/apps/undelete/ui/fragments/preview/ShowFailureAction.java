package fennevio.apps.undelete.ui.fragments.preview;

import c.e.a.b_2;
import c.e.b.l;
import c.e.b.m;
import c.s;

import fennevio.apps.undelete.config.res.Resources2.StringIds;

/**
 * Posted to the UI thread when the loader throws. It replaces the progress and preview with the
 * failure message. It has no state, so a single instance is shared.
 */
final class ShowFailureAction extends m implements b_2 {
    @Override
    public Object a(Object obj) {
        showFailure((PreviewFragment) obj);
        return s.a;
    }

    public final void showFailure(PreviewFragment previewFragment) {
        l.b(previewFragment, "$receiver");
        previewFragment.showMessage(StringIds.no_preview_failed);
    }

    ShowFailureAction() {
        super(1);
    }

    public static final ShowFailureAction INSTANCE = new ShowFailureAction();
}
