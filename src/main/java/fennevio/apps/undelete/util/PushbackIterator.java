/*
 * Wraps an iterator so that one element can be returned to it and handed out again by the next
 * call to next.
 */
package fennevio.apps.undelete.util;

import java.util.Iterator;

/**
 * Push-back iterator wrapper.
 *
 * @param <T> - iterator type
 */
public final class PushbackIterator<T> implements Iterator<T> {

    private final Iterator<T> delegate;
    /**
     * Holds the single pushed-back element, with null meaning empty. Pushing back null is
     * therefore the same as pushing back nothing, and a second pushBack before next replaces the
     * first.
     */
    private T peeked;

    /**
     * Create pushback iterator.
     * @param wrapped - delegate iterator
     */
    public PushbackIterator(final Iterator<? extends T> wrapped) {
        super();
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(wrapped, "wrapped");
        this.delegate = (Iterator<T>) wrapped;
    }

    public boolean hasNext() {
        return this.peeked != null || this.delegate.hasNext();
    }

    public T next() {
        final T result;
        if (this.peeked != null) {
            result = this.peeked;
            this.peeked = null;
        } else {
            result = this.delegate.next();
        }

        return result;
    }

    public final PushbackIterator<T> pushBack(T t) {
        this.peeked = t;
        return this;
    }

    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
