package app.di;

import app.di.core.Scope;
import app.di.registry.impl.DefaultRegistrar;

public final class ScopeHolder {
	/**
	 * One process-wide scope, volatile so every thread reads the same reference.
	 */
	private static volatile Scope scope = new Scope(new DefaultRegistrar());

	public static final Scope getScope() {
		return scope;
	}
}
