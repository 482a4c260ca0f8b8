/*
 * Setter function for a flag property: invoke casts and unboxes its arguments, and setFlag
 * null-checks the receiver and property and writes receiver.putBoolean(flag, value).
 */
package tiny.lib.threads;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import tiny.lib.misc.blob.PrefsBase;

final class PropertySetter extends Lambda implements kotlin.jvm.functions.Function3 {
	final int flag;

	@Override
	public Object invoke(Object receiver, Object value, Object prop) {
		// A null value fails unboxing with NullPointerException; Unit is returned because
		// Function3 must yield a value.
		setFlag((PrefsBase) receiver, ((Boolean) value).booleanValue(), (kotlin.reflect.KProperty) prop);
		return Unit.INSTANCE;
	}

	public final void setFlag(PrefsBase receiver, boolean value, kotlin.reflect.KProperty<?> prop) {
		Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
		Intrinsics.checkParameterIsNotNull(prop, "prop");
		receiver.putBoolean(flag, value);
	}

	PropertySetter(int flag) {
		super(3);
		this.flag = flag;
	}
}
