/*
 * A RelativeLayout that can be checked and shows that state in one of two ways. When a
 * checkedBackground drawable comes from the layout attributes, it is painted under the children in
 * dispatchDraw while checked. Otherwise the checked flag is merged into the drawable state as
 * state_checked, so state-list backgrounds react to it. setChecked picks the path by whether that
 * drawable exists.
 */
package fennevio.apps.undelete.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import fennevio.apps.undelete.base.res.R;

public class CheckedRelativeLayout extends RelativeLayout implements Checkable {

    private static final int[] STATE_CHECKED = new int[]{android.R.attr.state_checked};
    private boolean checked = false;
    private final Rect bounds = new Rect();
    private Drawable checkedBackground;


    /**
     * Without attributes initAttributes does not run, so checkedBackground stays null and the
     * drawable-state path is used.
     */
    public CheckedRelativeLayout(Context context) {
        super(context);
    }

    public CheckedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CheckedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckedRelativeLayout);

        checkedBackground = a.getDrawable(R.styleable.CheckedRelativeLayout_checkedBackground);

        a.recycle();
    }


    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;

        // Only one path runs: with no drawable the state is rebuilt through onCreateDrawableState,
        // and with one a redraw is enough because dispatchDraw reads checked directly.
        if (checkedBackground == null)
            refreshDrawableState();
        else
            invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (checked && checkedBackground != null) {
            // Bounds come from the current clip, so the drawable fills the area being drawn rather
            // than the view's own size.
            canvas.getClipBounds(bounds);
            checkedBackground.setBounds(bounds);
            checkedBackground.draw(canvas);
        }

        // The background is drawn first and the children after it, so it sits beneath them.
        super.dispatchDraw(canvas);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that merging STATE_CHECKED has room in the array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, STATE_CHECKED);
        }
        return drawableState;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
