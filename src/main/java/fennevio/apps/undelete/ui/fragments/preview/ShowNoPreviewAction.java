package fennevio.apps.undelete.ui.fragments.preview;

import c.e.a.b_2;
import c.e.b.l;
import c.e.b.m;
import c.s;

import fennevio.apps.undelete.config.res.Resources2.StringIds;

/**
 * Posted when displaying an already loaded result throws. It shows the same failure message as a
 * loader failure and is likewise a shared stateless instance.
 */
final class ShowNoPreviewAction extends m implements b_2 {
    @Override
    public Object a(Object obj) {
        showNoPreview((PreviewFragment) obj);
        return s.a;
    }

    public final void showNoPreview(PreviewFragment previewFragment) {
        l.b(previewFragment, "$receiver");
        previewFragment.showMessage(StringIds.no_preview_failed);
    }

    ShowNoPreviewAction() {
        super(1);
    }

    public static final ShowNoPreviewAction INSTANCE = new ShowNoPreviewAction();
}
