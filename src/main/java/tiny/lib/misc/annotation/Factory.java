package tiny.lib.misc.annotation;

/**
 * Where ViewInjector takes the value of an Injected field from.
 */
public enum Factory {
	/** The root view of the activity's content layout. */
	ContentView,
	/** The first ViewStateSetter found in the content view. */
	ExActionBar
}
