/*
 * Fluent builders that create and fill FrameLayout and LinearLayout layout params. The C type
 * parameter is the concrete builder type, so setMargins returns, for instance, a
 * LinearParamsBuilder, and the chain can go on to setWeight. getParams returns the same params
 * object each time, so every setter changes it in place. Example: linearParams(0,
 * WRAP_CONTENT).setMargins(8, 0, 8, 0).setWeight(1f).getParams().
 */
package tiny.lib.misc.layout;

import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

@SuppressWarnings("WeakerAccess")
public abstract class LayoutParamsBuilder<C extends LayoutParamsBuilder, T extends ViewGroup.LayoutParams> {
    /**
     * -1 and -2 are the values of ViewGroup.LayoutParams.MATCH_PARENT, which FILL_PARENT shares,
     * and of WRAP_CONTENT.
     */
    public static int MATCH_PARENT = -1;
    public static int FILL_PARENT = -1;
    public static int WRAP_CONTENT = -2;
    private T params;

    public LayoutParamsBuilder(T params) {
        this.params = params;
    }

    @NonNull
    public static FrameParamsBuilder frameParams(int width, int height) {
        return new FrameParamsBuilder(width, height);
    }

    @NonNull
    public static FrameParamsBuilder matchParentFrame() {
        return new FrameParamsBuilder(MATCH_PARENT, MATCH_PARENT);
    }

    @NonNull
    public static FrameParamsBuilder fillParentFrame() {
        return new FrameParamsBuilder(FILL_PARENT, FILL_PARENT);
    }

    @NonNull
    public static LinearParamsBuilder linearParams(int width, int height) {
        return new LinearParamsBuilder(width, height);
    }

    @NonNull
    public static LinearParamsBuilder matchParentLinear() {
        return new LinearParamsBuilder(MATCH_PARENT, MATCH_PARENT);
    }

    @NonNull
    public T getParams() {
        return params;
    }

    public static class FrameParamsBuilder extends MarginParamsBuilder<FrameParamsBuilder, FrameLayout.LayoutParams> {
        public FrameParamsBuilder(int width, int height) {
            super(new FrameLayout.LayoutParams(width, height));
        }
    }

    public static class LinearParamsBuilder extends MarginParamsBuilder<LinearParamsBuilder, LinearLayout.LayoutParams> {
        public LinearParamsBuilder(int width, int height) {
            super(new LinearLayout.LayoutParams(width, height));
        }

        @NonNull
        public LinearParamsBuilder setWeight(float weight) {
            // The weight shares the LinearLayout's leftover space along its orientation among
            // children, in proportion to their weights.
            getParams().weight = weight;
            return this;
        }
    }

    /**
     * Narrows T to MarginLayoutParams so that the margin fields can be set directly.
     */
    public static abstract class MarginParamsBuilder<C extends LayoutParamsBuilder, T extends ViewGroup.MarginLayoutParams> extends LayoutParamsBuilder<C, T> {
        public MarginParamsBuilder(T params) {
            super(params);
        }

        @NonNull
        public C setMargins(int left, int top, int right, int bottom) {
            // The cast to C below is unchecked. It holds when each subclass passes itself as C, as
            // both builders here do.
            getParams().leftMargin = left;
            getParams().topMargin = top;
            getParams().rightMargin = right;
            getParams().bottomMargin = bottom;
            //noinspection unchecked
            return (C) this;
        }
    }

}
