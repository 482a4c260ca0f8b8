/*
 * Recycler view holder base that records a selected flag when it is built; the flag is final and
 * never changes afterwards.
 */
package fennevio.apps.undelete.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    private final boolean selected;

    public BaseViewHolder(View view, boolean selected) {
        super(view);
        this.selected = selected;
    }
}
