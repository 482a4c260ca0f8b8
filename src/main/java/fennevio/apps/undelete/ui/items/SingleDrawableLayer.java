/*
 * Wraps one drawable as a single-layer LayerDrawable; a null drawable yields a LayerDrawable with
 * no layers.
 */
package fennevio.apps.undelete.ui.items;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Wrapper for Drawable object
 */
final class SingleDrawableLayer extends LayerDrawable {
    public SingleDrawableLayer(Drawable drawable) {
        super(drawable != null ? new Drawable[] { drawable } : new Drawable[0]);
    }
}
