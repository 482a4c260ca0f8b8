/*
 * Supplies the reflected Type for a binding passed to registerFactory or registerSingleton.
 */
package app.di.core;

import java.lang.reflect.Type;

public interface TypeToken<T> {
	Type getType();
}
