/*
 * Registration contract pairing a type token with a no-argument factory, as a factory or singleton
 * binding.
 */
package app.di.core;

public interface Bindings {
	<R> void registerFactory(TypeToken<R> forType, kotlin.jvm.functions.Function0<? extends R> factoryCalledEveryTime);
	<R> void registerSingleton(TypeToken<R> forType, kotlin.jvm.functions.Function0<? extends R> factoryCalledOnce);
}
