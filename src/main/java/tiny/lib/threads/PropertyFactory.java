package tiny.lib.threads;

import c.s;

import c.e.b.l;

import tiny.lib.misc.blob.PrefsBase;

public final class PropertyFactory {
	public static final PropertyFactory instance = new PropertyFactory();
	
	private PropertyFactory() {
	}
	
	/**
	 * Forwards property reads and writes to the two functions. The setter receives the value
	 * before the property.
	 */
	private static final class PropertyDelegate<T> implements c.f.d_2<PrefsBase, T> {
		private final c.e.a.c_2<PrefsBase, c.h.g<?>, T> getter;
		private final c.e.a.d_2<PrefsBase, T, c.h.g<?>, s> setter;
		
		public PropertyDelegate(c.e.a.c_2<? super PrefsBase, ? super c.h.g<?>, ? extends T> getter,
		                        	c.e.a.d_2<? super PrefsBase, ? super T, ? super c.h.g<?>, s> setter) {
			l.b(getter, "getter");
			l.b(setter, "setter");
			
			// These raw casts drop the wildcards so that the functions can be called with exact
			// types.
			this.getter = (c.e.a.c_2<PrefsBase, c.h.g<?>, T>) (c.e.a.c_2) getter;
			this.setter = (c.e.a.d_2<PrefsBase, T, c.h.g<?>, s>) (c.e.a.d_2) setter;
		}
		
		@Override
		public T a(PrefsBase thisRef, c.h.g<?> property) {
			l.b(thisRef, "thisRef");
			l.b(property, "property");
			return getter.a(thisRef, property);
		}
		
		@Override
		public void a(PrefsBase thisRef, c.h.g<?> property, T value) {
			l.b(thisRef, "thisRef");
			l.b(property, "property");
			setter.a(thisRef, value, property);
		}
	}
	
	/**
	 * Reads go through both name and mask, but writes use only name. The setter never receives the
	 * mask.
	 */
	public final c.f.d_2<PrefsBase, Boolean> createFlagProperty(
			int name, int mask) {
		return (c.f.d_2) new PropertyDelegate<>((c.e.a.c_2) new PropertyGetter(name, mask), (c.e.a.d_2) new PropertySetter(name));
	}
}
