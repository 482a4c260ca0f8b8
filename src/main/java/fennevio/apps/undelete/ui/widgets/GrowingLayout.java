/*
 * A vertical LinearLayout that animates children in and out by their height. Adding a child
 * measures its natural height, sets its layout height to 0 and grows it back over 350 ms; removing
 * shrinks the current height to 0 and then detaches it. ObjectAnimator is used from Ice Cream
 * Sandwich on and the tiny.lib compat animator below it; each animator is stored as the child's
 * tag, so a later add can cancel it and an end callback can tell whether it is still the current
 * one. A set of running animators drives an optional SmartUpdateFrame neighbour through
 * setAnimating(true) and setAnimating(false).
 */
package fennevio.apps.undelete.ui.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

import tiny.lib.misc.compat.animation.animator.AnimatorCompat;
import tiny.lib.misc.compat.animation.animator.ObjectAnimatorCompat;
import tiny.lib.misc.compat.animation.animator.ValueAnimatorCompat;
import tiny.lib.misc.compat.animation.property.PropertyCompat;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class GrowingLayout extends LinearLayout {

    /**
     * Created lazily and shared by all instances; both properties read and write
     * LayoutParams.height, which is the value the animators change.
     */
    private static Property<ViewGroup.LayoutParams, Integer> animPropertyIcs;
    private static PropertyCompat<ViewGroup.LayoutParams, Integer> animPropertyPreIcs;

    private SmartUpdateFrame neighbourView;
    /**
     * Holds ObjectAnimator or ObjectAnimatorCompat instances, hence the Object type; the neighbour
     * is cleared only when this set becomes empty.
     */
    private final Set<Object> runningAnimators = new HashSet<Object>();

    public GrowingLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public GrowingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public GrowingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }


    private static Property<ViewGroup.LayoutParams, Integer> getAnimPropertyIcs() {
        if (animPropertyIcs == null) {
            animPropertyIcs = new Property<ViewGroup.LayoutParams, Integer>(Integer.class, "height") {
                @Override
                public Integer get(ViewGroup.LayoutParams object) {
                    return object.height;
                }

                @Override
                public void set(ViewGroup.LayoutParams object, Integer value) {
                    // Writing the field alone does not relayout; the update listeners call
                    // requestLayout on each frame.
                    object.height = value;
                }
            };
        }
        return animPropertyIcs;
    }

    private static PropertyCompat<ViewGroup.LayoutParams, Integer> getAnimPropertyPreICS() {
        if (animPropertyPreIcs == null) {
            animPropertyPreIcs = new PropertyCompat<ViewGroup.LayoutParams, Integer>(Integer.class, "height") {
                @Override
                public Integer get(ViewGroup.LayoutParams object) {
                    return object.height;
                }

                @Override
                public void set(ViewGroup.LayoutParams object, Integer value) {
                    object.height = value;
                }
            };
        }
        return animPropertyPreIcs;
    }


    private void initView(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
    }


    public void setNeighbourView(SmartUpdateFrame neighbourView) {
        this.neighbourView = neighbourView;
    }

    /**
     * Every start marks the neighbour busy again, even if other animations already did.
     */
    private void trackAnimation(Object animator) {
        runningAnimators.add(animator);
        if (neighbourView != null) {
            neighbourView.setAnimating(true);
        }
    }

    private void untrackAnimation(Object animator) {
        // Only a real removal that empties the set clears the flag, so a second call for the same
        // animator, as when a cancel is followed by an end callback, does nothing.
        if (runningAnimators.remove(animator) && runningAnimators.isEmpty() && neighbourView != null) {
            neighbourView.setAnimating(false);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (neighbourView != null) {
            neighbourView.setAnimating(true);
        }

        // Hidden first so the child does not show at full size before its height is set to 0.
        child.setVisibility(GONE);

        // Re-adding a current child cancels its running animation and detaches it at once through
        // the base removeView, bypassing the animated removal below.
        if (child.getParent() == this) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cancelObjectAnimator(child);
            } else {
                cancelRunningAnimation(child);
            }
            super.removeView(child);
        }

        // ViewGroup routes its other addView overloads through this one, so every addition is
        // animated.
        super.addView(child, index, params);

        // Measured after attaching, so getLayoutParams is set; the animation then runs from 0 to
        // this height, for example 0 to 120 px.
        int height = measureViewHeight(child);
        child.getLayoutParams().height = 0;
        child.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            animateHeight(height, child, false, null);
        } else {
            animateHeightCompat(height, child, false, null);
        }
    }

    @Override
    public void removeView(View view) {
        // Plain removeView is animated too; the actual detach happens later through
        // super.removeView.
        removeViewAnimated(view, null);
    }

    public void removeViewAnimated(final View view, Runnable endAction) {
        // Views that are not direct children are ignored, and endAction is never run for them.
        if (view.getParent() != this) {
            return;
        }

        if (neighbourView != null) {
            neighbourView.setAnimating(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            animateHeight(0, view, true, endAction);
        } else {
            animateHeightCompat(0, view, true, endAction);
        }
    }


    /**
     * Measure the view against the display width and return the height of the view.
     *
     * @param view The view to measure
     * @return Return the height of the given view
     */
    private int measureViewHeight(View view) {
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        // Width is forced to the display width and height left unspecified, so the result is the
        // height the child wants at that width.
        view.measure(View.MeasureSpec.makeMeasureSpec(widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(/* any */ 0, View.MeasureSpec.UNSPECIFIED));

        return view.getMeasuredHeight();
    }


    private void cancelRunningAnimation(View view) {
        Object tag = view.getTag();

        if (tag != null && tag instanceof ObjectAnimatorCompat) {
            ObjectAnimatorCompat va = (ObjectAnimatorCompat) tag;
            if (va.isRunning())
                va.cancel();
        }
    }

    private void animateHeightCompat(int height, View view, boolean remove, Runnable endAction) {
        int from = 0;
        // The start and end values given here are replaced by setIntValues below; this call only
        // binds the target and property.
        final ObjectAnimatorCompat va = ObjectAnimatorCompat.ofInt(view.getLayoutParams(), getAnimPropertyPreICS(), from, 0);
        // Taking the view's plain tag means callers must not keep their own tag on children of
        // this layout.
        view.setTag(va);

        va.addUpdateListener(new ValueAnimatorCompat.UpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimatorCompat animation) {
                view.requestLayout();
                requestLayout();
            }
        });

        int[] values = {view.getLayoutParams().height, height};
        va.setIntValues(values);
        va.setDuration(350L);
        va.prepare();

        va.addListener(new AnimatorCompat.Listener() {
            @Override
            public void onAnimationStart(AnimatorCompat animation) {
            }

            @Override
            public void onAnimationEnd(AnimatorCompat animation) {
                if (remove) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Removal happens only if no newer animation replaced this one in the
                            // tag; after a re-add the old end callback leaves the view attached
                            // and skips endAction.
                            if (view.getTag() == va) {
                                GrowingLayout.super.removeView(view);
                                if (endAction != null)
                                    post(endAction);
                            }
                        }
                    });
                } else {
                    if (endAction != null)
                        post(endAction);
                }
                untrackAnimation(va);
            }

            @Override
            public void onAnimationCancel(AnimatorCompat animation) {
                untrackAnimation(va);
            }

            @Override
            public void onAnimationRepeat(AnimatorCompat animation) {

            }
        });

        trackAnimation(va);
        va.start();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void cancelObjectAnimator(View view) {
        Object tag = view.getTag();

        if (tag != null && tag instanceof ObjectAnimator) {
            ObjectAnimator va = (ObjectAnimator) tag;
            if (va.isRunning())
                va.cancel();
        }
    }

    /**
     * Animate view height.
     * You can set height to 0, if you want to hide the view.
     *
     * @param height    The height we want animate the view
     * @param view      The view to be animate
     * @param removeAfter Remove the target view from parent control
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void animateHeight(int height, final View view, final boolean removeAfter, final Runnable endAction) {
        final ObjectAnimator va = ObjectAnimator.ofInt(view.getLayoutParams(), getAnimPropertyIcs(), 0, 0);
        view.setTag(va);

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                view.requestLayout();
                requestLayout();
            }
        });

        // Starts from the height now in the layout params, so a removal begun mid-growth shrinks
        // from where it is, for example 60 to 0.
        va.setIntValues(view.getLayoutParams().height, height);
        va.setDuration(350);

        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Keeps the view visible for the whole animation, removals included.
                view.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (removeAfter) {
                    // The removal is posted, so the child list changes only after this callback
                    // returns.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (view.getTag() == va) {
                                GrowingLayout.super.removeView(view);
                                if (endAction != null)
                                    post(endAction);
                            }
                        }
                    });
                } else {
                    if (endAction != null)
                        post(endAction);
                }
                untrackAnimation(va);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // ObjectAnimator also calls onAnimationEnd after a cancel, so a canceled removal
                // still reaches the tag check above.
                untrackAnimation(va);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        trackAnimation(va);
        va.start();
    }

}
