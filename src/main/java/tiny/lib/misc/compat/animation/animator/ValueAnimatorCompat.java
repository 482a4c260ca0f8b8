/*
 * Adds value-animator calls on top of AnimatorCompat. The constructor accepts only a
 * ValueAnimator, so the cast of the inherited field in valueAnimator always holds.
 */
package tiny.lib.misc.compat.animation.animator;

import android.animation.ValueAnimator;

/**
 * Animator of values, with update listeners told about this wrapper.
 */
public class ValueAnimatorCompat extends AnimatorCompat {

	public interface UpdateListener {
		void onAnimationUpdate(ValueAnimatorCompat animation);
	}

	protected ValueAnimatorCompat(ValueAnimator animator) {
		super(animator);
	}

	protected ValueAnimator valueAnimator() {
		return (ValueAnimator) animator;
	}

	public void addUpdateListener(final UpdateListener listener) {
		// As with addListener, every call wraps the listener anew, so each update reports this
		// wrapper rather than the platform animator.
		valueAnimator().addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				listener.onAnimationUpdate(ValueAnimatorCompat.this);
			}
		});
	}

	public void setIntValues(int... values) {
		valueAnimator().setIntValues(values);
	}

	/**
	 * Sets up the values before start.
	 */
	public void prepare() {
		// Call this before start so the start values are in place.
		valueAnimator().setupStartValues();
	}
}
