package tiny.lib.threads;

import c.e.b.l;
import c.e.b.m;

import tiny.lib.misc.blob.PrefsBase;

final class PropertyGetter extends m implements c.e.a.c_2 {
	final int flag;
	final int mask;

	@Override
	public Object a(Object receiver, Object property) {
		return getFlag((PrefsBase) receiver, (c.h.g) property);
	}

	/**
	 * Reads the flag through getBoolean2 with the mask. The property argument is only
	 * null-checked.
	 */
	public final boolean getFlag(PrefsBase receiver, c.h.g<?> it) {
		l.b(receiver, "$receiver");
		l.b(it, "it");
		return receiver.getBoolean2(flag, mask);
	}

	PropertyGetter(int flag, int mask) {
		super(2);
		this.flag = flag;
		this.mask = mask;
	}
}
