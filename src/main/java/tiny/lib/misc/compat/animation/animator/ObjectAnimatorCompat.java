/*
 * Builds int animations of a target's property with ObjectAnimator, converting the PropertyCompat
 * with toProperty. The private constructor makes ofInt the only way to create one.
 */
package tiny.lib.misc.compat.animation.animator;

import android.animation.ObjectAnimator;

import tiny.lib.misc.compat.animation.property.PropertyCompat;

/**
 * Animates a property of a target object.
 */
public class ObjectAnimatorCompat extends ValueAnimatorCompat {

	private ObjectAnimatorCompat(ObjectAnimator animator) {
		super(animator);
	}

	public static <T> ObjectAnimatorCompat ofInt(T target, PropertyCompat<T, Integer> property, int... values) {
		return new ObjectAnimatorCompat(ObjectAnimator.ofInt(target, property.toProperty(), values));
	}
}
