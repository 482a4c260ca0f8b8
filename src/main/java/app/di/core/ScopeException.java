package app.di.core;

import c.e.b.l;

public final class ScopeException extends RuntimeException {

	/**
	 * The message is checked after super because super must be the first statement.
	 */
	public ScopeException(String msg) {
		super(msg);
		l.b(msg, "msg");
	}
}
