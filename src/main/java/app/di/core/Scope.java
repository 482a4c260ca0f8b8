package app.di.core;

import c.e.b.l;

import java.lang.reflect.Type;

/**
 * Checks every argument, then forwards each call unchanged to the wrapped registrar.
 */
public class Scope implements Registrar {
	private final Registrar registrar;


	public Scope(Registrar registrar) {
		l.b(registrar, "registrar");
		this.registrar = registrar;
	}

	/**
	 * The submodule registers through this scope, so its bindings still pass the argument checks.
	 */
	public final void install(Submodule submodule) {
		l.b(submodule, "submodule");
		submodule.configure(this);
	}

	@Override
	public <R> R resolve(Type forType) {
		l.b(forType, "forType");
		return registrar.resolve(forType);
	}

	@Override
	public <R> void registerSingleton(TypeToken<R> forType, c.e.a.a_2<? extends R> factoryCalledOnce) {
		l.b(forType, "forType");
		l.b(factoryCalledOnce, "factoryCalledOnce");
		registrar.registerSingleton(forType, factoryCalledOnce);
	}

	@Override
	public <R> void registerFactory(TypeToken<R> forType, c.e.a.a_2<? extends R> factoryCalledEveryTime) {
		l.b(forType, "forType");
		l.b(factoryCalledEveryTime, "factoryCalledEveryTime");
		registrar.registerFactory(forType, factoryCalledEveryTime);
	}
}
