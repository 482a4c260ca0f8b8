package fennevio.apps.undelete.util;

import c.e.a.a_2;
import c.e.b.m;

/**
 * Default stream supplier. It always returns null, so code reading the stream must accept a null
 * stream.
 */
final class NullStreamSupplier extends m implements a_2 {
    public static final NullStreamSupplier INSTANCE;

    @Override
    public Object f_() {
        return nullStream();
    }

    NullStreamSupplier() {
        super(0);
    }

    public final Void nullStream() {
        return null;
    }

    static {
        INSTANCE = new NullStreamSupplier();
    }
}
