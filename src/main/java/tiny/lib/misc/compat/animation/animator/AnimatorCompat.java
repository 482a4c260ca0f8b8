/*
 * Thin wrapper over a platform Animator that passes each call straight to it. addListener adapts
 * each Listener so that its callbacks receive this wrapper instead of the platform object.
 * Subclasses reach the animator through the protected field.
 */
package tiny.lib.misc.compat.animation.animator;

import android.animation.Animator;

/**
 * Animator whose listeners are told about this wrapper; the platform animator does the work.
 */
public class AnimatorCompat {

	public interface Listener {
		void onAnimationStart(AnimatorCompat animation);

		void onAnimationEnd(AnimatorCompat animation);

		void onAnimationCancel(AnimatorCompat animation);

		void onAnimationRepeat(AnimatorCompat animation);
	}

	protected final Animator animator;

	protected AnimatorCompat(Animator animator) {
		this.animator = animator;
	}

	public void addListener(final Listener listener) {
		// Each call registers a fresh adapter and nothing removes it, so adding the same listener
		// twice gets it called twice.
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStart(AnimatorCompat.this);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd(AnimatorCompat.this);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.onAnimationCancel(AnimatorCompat.this);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				listener.onAnimationRepeat(AnimatorCompat.this);
			}
		});
	}

	public AnimatorCompat setDuration(long duration) {
		animator.setDuration(duration);
		// Returns this for chaining, as in setDuration(300).start().
		return this;
	}

	public void start() {
		animator.start();
	}

	public void cancel() {
		animator.cancel();
	}

	public boolean isRunning() {
		return animator.isRunning();
	}
}
