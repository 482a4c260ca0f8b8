/*
 * Makes ClickableSpan links in a text view respond to touches. On ACTION_DOWN and ACTION_UP the
 * touch point is mapped to a character offset, a ClickableSpan is looked up there, and on
 * ACTION_UP its onClick runs. Before Ice Cream Sandwich the offset comes from getOffsetForPoint
 * and its clamping helpers, afterwards from the platform's getOffsetForPosition.
 */
package fennevio.apps.undelete.ui.widgets;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ClickableTextView extends AppCompatTextView {

    public ClickableTextView(Context context) {
        super(context);
    }

    public ClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getOffsetForPoint(float x, float y) {
        // Without a layout there is no text position, so -1 is returned.
        if (getLayout() == null)
            return -1;

        return getOffsetForHorizontalLine(getLineForY(y), x);
    }

    private int getOffsetForHorizontalLine(int line, float horizontal) {
        horizontal = getClampedX(horizontal);

        return getLayout().getOffsetForHorizontal(line, horizontal);
    }

    private float getClampedX(float x) {
        // Example: total left and right padding 10 and width 200; x 5 clamps to 0 and x 300 to
        // 189, then scrollX is added.
        x = Math.max(0, x - getTotalPaddingLeft());
        return Math.min(getWidth() - getTotalPaddingRight() - 1, x) + getScrollX();
    }

    private int getLineForY(float y) {
        y = Math.max((float) 0, y - (float) getTotalPaddingTop());
        y = Math.min((float) (getHeight() - getTotalPaddingBottom() - 1), y) + (float) getScrollY();
        return getLayout().getLineForVertical((int) y);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean touched = super.onTouchEvent(event);
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            CharSequence text = getText();

            if (text instanceof Spanned) {
                Spanned buffer = (Spanned) text;

                int index;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    index = getOffsetForPosition(x, y);
                } else {
                    index = getOffsetForPoint(x, y);
                }

                ClickableSpan[] link = buffer.getSpans(index, index, ClickableSpan.class);
                // Handled now means only that a span lies under the touch, replacing the base
                // result; a DOWN away from any link is not consumed, so the rest of that gesture
                // is not delivered here.
                touched = link != null && link.length > 0;
                if ((action == MotionEvent.ACTION_UP) && touched) {
                    link[0].onClick(this);
                }
            }
        }

        return touched;
    }
}
