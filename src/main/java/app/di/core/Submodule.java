package app.di.core;

import kotlin.jvm.internal.Intrinsics;

public interface Submodule {

	void configure(Scope scope);

	final class Installer {

		/**
		 * Checks only the scope, then calls attach rather than configure, unlike Scope.install.
		 */
		public static void install(Submodule submodule, Scope intoScope) {
			Intrinsics.checkParameterIsNotNull(intoScope, "intoScope");
			submodule.attach(intoScope);
		}
	}
	void attach(Scope scope);
}
