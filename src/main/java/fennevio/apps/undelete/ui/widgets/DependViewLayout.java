/*
 * A LinearLayout with two children whose second child is shown only while the first, a ViewGroup,
 * holds any children. The check runs once after inflation and again after every layout pass,
 * posted to the message queue so the visibility change happens outside the layout in progress.
 */
package fennevio.apps.undelete.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DependViewLayout extends LinearLayout {

    public DependViewLayout(Context context) {
        super(context);
    }

    public DependViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DependViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        post(updateRunnable);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateChildVisibility();
    }

    // The second child is shown only while the first one has children
    private void updateChildVisibility() {
        // Any other child count leaves visibility untouched; a first child that is not a ViewGroup
        // makes the cast fail.
        if (getChildCount() == 2) {
            ViewGroup container = (ViewGroup) getChildAt(0);
            View dependent = getChildAt(1);

            dependent.setVisibility(container.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateChildVisibility();
        }
    };


}
