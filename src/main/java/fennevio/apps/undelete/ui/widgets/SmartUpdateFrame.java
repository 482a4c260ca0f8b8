package fennevio.apps.undelete.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame beside a GrowingLayout: while the GrowingLayout animates its height, layout requests of
 * this frame are held back, and one layout pass runs when the animation ends.
 */
public class SmartUpdateFrame extends FrameLayout {
    private boolean animating;
    private boolean layoutPending;

    public SmartUpdateFrame(Context context) {
        super(context);
    }

    public SmartUpdateFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartUpdateFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
        if (!animating && layoutPending) {
            layoutPending = false;
            requestLayout();
        }
    }

    @Override
    public void requestLayout() {
        if (animating) {
            layoutPending = true;
            return;
        }
        super.requestLayout();
    }
}
