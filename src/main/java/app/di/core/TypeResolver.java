/*
 * Lookup contract that returns an instance for a reflected Type, typed by the caller.
 */
package app.di.core;

import java.lang.reflect.Type;

public interface TypeResolver {

	<R> R resolve(Type forType);
}
