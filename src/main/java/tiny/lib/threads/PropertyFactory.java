/*
 * Builds read-write Kotlin property delegates that store boolean flags in a PrefsBase.
 * createFlagProperty pairs a PropertyGetter, which reads getBoolean2(name, mask), with a
 * PropertySetter, which writes putBoolean(name, value), inside the private PropertyDelegate, which
 * null-checks its receiver and property and forwards both calls.
 */
package tiny.lib.threads;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import tiny.lib.misc.blob.PrefsBase;

public final class PropertyFactory {
	public static final PropertyFactory instance = new PropertyFactory();
	
	private PropertyFactory() {
	}
	
	/**
	 * Generic adapter that turns a getter function and a setter function into a ReadWriteProperty
	 * on PrefsBase.
	 */
	private static final class PropertyDelegate<T> implements kotlin.properties.ReadWriteProperty<PrefsBase, T> {
		private final kotlin.jvm.functions.Function2<PrefsBase, kotlin.reflect.KProperty<?>, T> getter;
		private final kotlin.jvm.functions.Function3<PrefsBase, T, kotlin.reflect.KProperty<?>, Unit> setter;
		
		public PropertyDelegate(kotlin.jvm.functions.Function2<? super PrefsBase, ? super kotlin.reflect.KProperty<?>, ? extends T> getter,
		                        	kotlin.jvm.functions.Function3<? super PrefsBase, ? super T, ? super kotlin.reflect.KProperty<?>, Unit> setter) {
			Intrinsics.checkParameterIsNotNull(getter, "getter");
			Intrinsics.checkParameterIsNotNull(setter, "setter");
			
			// Unchecked casts narrow the wildcard function types to the exact ones stored; they
			// are not checked at run time.
			this.getter = (kotlin.jvm.functions.Function2<PrefsBase, kotlin.reflect.KProperty<?>, T>) (kotlin.jvm.functions.Function2) getter;
			this.setter = (kotlin.jvm.functions.Function3<PrefsBase, T, kotlin.reflect.KProperty<?>, Unit>) (kotlin.jvm.functions.Function3) setter;
		}
		
		@Override
		public T getValue(PrefsBase thisRef, kotlin.reflect.KProperty<?> property) {
			Intrinsics.checkParameterIsNotNull(thisRef, "thisRef");
			Intrinsics.checkParameterIsNotNull(property, "property");
			return getter.invoke(thisRef, property);
		}
		
		@Override
		public void setValue(PrefsBase thisRef, kotlin.reflect.KProperty<?> property, T value) {
			Intrinsics.checkParameterIsNotNull(thisRef, "thisRef");
			Intrinsics.checkParameterIsNotNull(property, "property");
			// Value comes before property here, matching the setter's Function3 parameter order.
			setter.invoke(thisRef, value, property);
		}
	}
	
	public final kotlin.properties.ReadWriteProperty<PrefsBase, Boolean> createFlagProperty(
			int name, int mask) {
		return (kotlin.properties.ReadWriteProperty) new PropertyDelegate<>((kotlin.jvm.functions.Function2) new PropertyGetter(name, mask), (kotlin.jvm.functions.Function3) new PropertySetter(name));
	}
}
