/*
 * Getter function for a flag property: invoke casts its untyped arguments to PrefsBase and
 * KProperty, and getFlag null-checks them and returns receiver.getBoolean2(flag, mask).
 */
package tiny.lib.threads;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import tiny.lib.misc.blob.PrefsBase;

final class PropertyGetter extends Lambda implements kotlin.jvm.functions.Function2 {
	final int flag;
	final int mask;

	@Override
	public Object invoke(Object receiver, Object property) {
		// Arguments of any other type fail here with ClassCastException.
		return getFlag((PrefsBase) receiver, (kotlin.reflect.KProperty) property);
	}

	public final boolean getFlag(PrefsBase receiver, kotlin.reflect.KProperty<?> it) {
		Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
		Intrinsics.checkParameterIsNotNull(it, "it");
		return receiver.getBoolean2(flag, mask);
	}

	PropertyGetter(int flag, int mask) {
		super(2);
		this.flag = flag;
		this.mask = mask;
	}
}
