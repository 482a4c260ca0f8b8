package tiny.lib.misc.compat.animation.property;

import android.util.Property;

/**
 * A named value of type V on objects of type T that animators read and write.
 */
public abstract class PropertyCompat<T, V> {
	private final Class<V> type;
	private final String name;

	public PropertyCompat(Class<V> type, String name) {
		this.type = type;
		this.name = name;
	}

	public abstract V get(T object);

	public abstract void set(T object, V value);

	/**
	 * The same property for the platform's animators.
	 */
	public Property<T, V> toProperty() {
		return new Property<T, V>(type, name) {
			@Override
			public V get(T object) {
				return PropertyCompat.this.get(object);
			}

			@Override
			public void set(T object, V value) {
				PropertyCompat.this.set(object, value);
			}
		};
	}
}
