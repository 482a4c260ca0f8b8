/*
 * A switch whose setChecked first asks an optional listener. If the listener returns true it takes
 * over the change and the base switch keeps its state. setCheckedInternal always applies the state
 * directly.
 */
package tiny.lib.views.widgets;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class ToggleSwitch extends SwitchCompat {

    public interface OnBeforeCheckedChangeListener {
        boolean onBeforeCheckedChange(ToggleSwitch view, boolean checked);
    }

    private OnBeforeCheckedChangeListener listener;

    public ToggleSwitch(Context context) {
        super(context);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBeforeCheckedChangeListener(OnBeforeCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        if (listener != null) {
            // Example: the listener returns true for checked=true, so an unchecked switch stays
            // unchecked.
            if (!listener.onBeforeCheckedChange(this, checked)) {
                super.setChecked(checked);
            }
        } else {
            super.setChecked(checked);
        }
    }

    /**
     * Skips the listener, so a listener can apply the state from inside its own callback without
     * calling itself again.
     */
    public void setCheckedInternal(boolean checked) {
        super.setChecked(checked);
    }
}
