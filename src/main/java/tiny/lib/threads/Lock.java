/*
 * Eagerly built single instance holding a private static monitor object.
 */
package tiny.lib.threads;

public final class Lock {
	private static final Object monitor = new Object();
	private Lock() {
	}
	public static final Lock instance = new Lock();
}
