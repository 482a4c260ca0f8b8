package tiny.lib.sorm.observer;

/**
 * Observers of one kind of database object.
 */
public class ObserverSet<T> {

	/**
	 * Tells the observers of a change (insert, update or delete).
	 */
	public interface Notifier<T> {
	}
}
