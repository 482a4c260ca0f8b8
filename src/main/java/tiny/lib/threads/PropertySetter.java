package tiny.lib.threads;

import c.s;

import c.e.b.l;
import c.e.b.m;

import tiny.lib.misc.blob.PrefsBase;

final class PropertySetter extends m implements c.e.a.d_2 {
	final int flag;

	@Override
	public Object a(Object receiver, Object value, Object prop) {
		setFlag((PrefsBase) receiver, ((Boolean) value).booleanValue(), (c.h.g) prop);
		return s.a;
	}

	/**
	 * Stores value under flag with no mask, unlike the getter. The property argument is only
	 * null-checked.
	 */
	public final void setFlag(PrefsBase receiver, boolean value, c.h.g<?> prop) {
		l.b(receiver, "$receiver");
		l.b(prop, "prop");
		receiver.putBoolean(flag, value);
	}

	PropertySetter(int flag) {
		super(3);
		this.flag = flag;
	}
}
