/*
 * Unchecked exception with a required message; a null is rejected by the check after super runs.
 */
package app.di.core;

import kotlin.jvm.internal.Intrinsics;

public final class ScopeException extends RuntimeException {

	public ScopeException(String msg) {
		super(msg);
		Intrinsics.checkParameterIsNotNull(msg, "msg");
	}
}
