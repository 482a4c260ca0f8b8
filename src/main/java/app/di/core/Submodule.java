package app.di.core;

import kotlin.jvm.internal.Intrinsics;

public interface Submodule {

	void configure(Scope scope);

	final class Installer {

		/**
		 * Checks only the scope, then runs the submodule's registrations, like Scope.install.
		 */
		public static void install(Submodule submodule, Scope intoScope) {
			Intrinsics.checkParameterIsNotNull(intoScope, "intoScope");
			submodule.configure(intoScope);
		}
	}
	void attach(Scope scope);
}
