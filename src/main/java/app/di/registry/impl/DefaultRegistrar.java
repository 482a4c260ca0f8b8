package app.di.registry.impl;

import app.di.core.Registrar;
import app.di.core.ScopeException;
import app.di.core.TypeToken;

import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

/**
 * Keeps one entry per Type. Registering a Type again replaces its entry, so the last registration wins.
 */
public final class DefaultRegistrar implements Registrar {

	private final ConcurrentHashMap<Type, Function0<?>> entries = new ConcurrentHashMap<>();

	public DefaultRegistrar() {
	}

	@Override
	public <R> R resolve(Type forType) {
		Function0<?> entry = entries.get(forType);
		if (entry == null) {
			throw new ScopeException("No registered instance or factory for type " + forType);
		}
		return (R) entry.invoke();
	}

	/**
	 * The factory runs on every resolve.
	 */
	@Override
	public <R> void registerFactory(TypeToken<R> forType, Function0<? extends R> factoryCalledEveryTime) {
		entries.put(forType.getType(), factoryCalledEveryTime);
	}

	/**
	 * The factory runs once, on the first resolve; later resolves return the kept result.
	 */
	@Override
	public <R> void registerSingleton(TypeToken<R> forType, Function0<? extends R> factoryCalledOnce) {
		entries.put(forType.getType(), new Singleton<R>(factoryCalledOnce));
	}

	private static final class Singleton<R> implements Function0<R> {
		private Function0<? extends R> factory;
		private R value;

		Singleton(Function0<? extends R> factory) {
			this.factory = factory;
		}

		@Override
		public synchronized R invoke() {
			if (factory != null) {
				value = factory.invoke();
				factory = null;
			}
			return value;
		}
	}
}
