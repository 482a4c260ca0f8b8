/*
 * Draws the platform listDivider drawable between rows or columns of a RecyclerView that uses a
 * LinearLayoutManager. getItemOffsets reserves room equal to the divider's intrinsic height or
 * width before each item from adapter position 1 on, and onDrawOver paints the divider over the
 * items for each such visible child. Both read the orientation through getListOrientation, which
 * throws for any other layout manager. With no divider drawable, neither adds anything.
 */
package fennevio.apps.undelete.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * {@link RecyclerView.ItemDecoration} that can be used as a divider
 * between items of a {@link LinearLayoutManager}. It supports both
 * {@link LinearLayoutManager#HORIZONTAL} and {@link LinearLayoutManager#VERTICAL}
 * orientations.
 *
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    /**
     * Both flags start false; while false, no divider is drawn before the first item or after the
     * last.
     */
    private boolean showFirstDivider = false, showLastDivider = false;

    /**
     * Default divider will be used
     *
     * @param context Current context, it will be used to access resources
     * @param attrs   Attributes from which the divider is read
     */
    public DividerItemDecoration(Context context, AttributeSet attrs) {
        // The theme or attribute set supplies android:listDivider; a missing value leaves divider
        // null.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (divider == null)
            return;

        // Position 0 and views without an adapter position get no gap, so gaps appear only between
        // items.
        if (parent.getChildAdapterPosition(view) < 1)
            return;

        if (getListOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // Example: a divider with intrinsic height 2 gives each row from position 1 on a 2 px
            // top offset.
            outRect.top = divider.getIntrinsicHeight();
        } else {
            outRect.left = divider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        int orientation = getListOrientation(parent);
        int child_count = parent.getChildCount();
        // In vertical mode left and right are fixed to the padded width and only top and bottom
        // change per child; in horizontal mode the roles swap.
        int left = 0, right, top, bottom, dividerSize;

        if (orientation == LinearLayoutManager.VERTICAL) {
            dividerSize = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            bottom = 0;
            top = 0;
        } else {
            dividerSize = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            right = 0;
        }

        // Adapter position 0 (and NO_POSITION) is skipped unless showFirstDivider is set, matching
        // the offsets reserved in getItemOffsets.
        for (int i = 0; i < child_count; i++) {
            View childView = parent.getChildAt(i);
            if (!showFirstDivider && parent.getChildAdapterPosition(childView) < 1)
                continue;
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) childView.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                // Example: a child with top 100 and top margin 4 under a 2 px divider gets bounds
                // from 96 to 98.
                top = childView.getTop() - param.topMargin;
                bottom = top + dividerSize;
            } else {
                left = childView.getLeft() - param.leftMargin;
                right = left + dividerSize;
            }

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        // The trailing divider is placed just past the last visible child's far edge and margin.
        if (showLastDivider && child_count > 0) {
            View childView = parent.getChildAt(child_count - 1);
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) childView.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                top = childView.getBottom() + param.bottomMargin;
                bottom = top + dividerSize;
            } else {
                left = childView.getRight() + param.rightMargin;
                right = left + dividerSize;
            }

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


    private int getListOrientation(RecyclerView parent) {
        RecyclerView.LayoutManager mgr = parent.getLayoutManager();

        if (!(mgr instanceof LinearLayoutManager))
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");

        return ((LinearLayoutManager) mgr).getOrientation();
    }
}
