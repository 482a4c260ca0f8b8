/*
 * Declares setters for a view's text, enabled state and selected state; the text may be null.
 */
package tiny.lib.misc.layout;

import android.support.annotation.Nullable;

@Deprecated
public interface ViewStateSetter {
    void setText(@Nullable CharSequence text);

    void setEnabled(boolean enabled);

    void setSelected(boolean selected);
}
