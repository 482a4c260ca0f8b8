package tiny.lib.misc.utils.collections;

import java.util.ArrayList;

/** A list that items are pushed onto in order (used as a growable array). */
public class ClassStack<T> extends ArrayList<T> {

	/**
	 * Takes the item added first: FragmentInjector adds a fragment's classes from the concrete one
	 * upwards, so the most derived class comes out first.
	 */
	public T pop() {
		return remove(0);
	}
}
