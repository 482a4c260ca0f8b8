/*
 * Routes every Injekt lookup to one shared Scope held in a volatile static field, so registrations
 * made through getScope() are what Injekt's front end returns.
 */
package app.di;

import app.di.core.Scope;
import app.di.registry.impl.DefaultRegistrar;

import java.lang.reflect.Type;

import uy.kohesive.injekt.InjektKt;
import uy.kohesive.injekt.api.InjektScope;

public final class ScopeHolder {
	private static volatile Scope scope = new Scope(new DefaultRegistrar());

	static {
		// Injekt's front end (InjektKt.getInjekt(), Injekt.get, injectLazy) resolves from this same scope.
		InjektKt.setInjekt(new InjektScope(InjektKt.getInjekt().getRegistrar()) {
			@Override
			public <R> R getInstance(Type forType) {
				// The volatile field is read on each call, so lookups follow whichever Scope the
				// field holds at that moment.
				return scope.resolve(forType);
			}
		});
	}

	public static final Scope getScope() {
		return scope;
	}
}
