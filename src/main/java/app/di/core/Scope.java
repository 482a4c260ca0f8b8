/*
 * Wraps another Registrar and forwards each lookup and registration to it after checking the
 * arguments are non-null with Kotlin's Intrinsics, which throws on null. install hands this scope
 * to a Submodule's configure, so a module registers its bindings through these same forwarding
 * methods and they land in the wrapped registrar.
 */
package app.di.core;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;

public class Scope implements Registrar {
	private final Registrar registrar;


	public Scope(Registrar registrar) {
		Intrinsics.checkParameterIsNotNull(registrar, "registrar");
		this.registrar = registrar;
	}

	public final void install(Submodule submodule) {
		Intrinsics.checkParameterIsNotNull(submodule, "submodule");
		submodule.configure(this);
	}

	@Override
	public <R> R resolve(Type forType) {
		Intrinsics.checkParameterIsNotNull(forType, "forType");
		return registrar.resolve(forType);
	}

	/**
	 * Same path as resolve, under the getInstance name that Injekt-style callers use.
	 */
	public <R> R getInstance(Type forType) {
		return resolve(forType);
	}

	@Override
	public <R> void registerSingleton(TypeToken<R> forType, kotlin.jvm.functions.Function0<? extends R> factoryCalledOnce) {
		Intrinsics.checkParameterIsNotNull(forType, "forType");
		Intrinsics.checkParameterIsNotNull(factoryCalledOnce, "factoryCalledOnce");
		registrar.registerSingleton(forType, factoryCalledOnce);
	}

	@Override
	public <R> void registerFactory(TypeToken<R> forType, kotlin.jvm.functions.Function0<? extends R> factoryCalledEveryTime) {
		Intrinsics.checkParameterIsNotNull(forType, "forType");
		Intrinsics.checkParameterIsNotNull(factoryCalledEveryTime, "factoryCalledEveryTime");
		registrar.registerFactory(forType, factoryCalledEveryTime);
	}
}
