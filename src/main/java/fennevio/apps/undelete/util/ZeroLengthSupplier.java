package fennevio.apps.undelete.util;

import c.e.a.a_2;
import c.e.b.m;

/**
 * Default length supplier. It always returns 0 when no length has been set.
 */
final class ZeroLengthSupplier extends m implements a_2 {
    public static final ZeroLengthSupplier INSTANCE;

    @Override
    public Object f_() {
        return zeroLength();
    }

    ZeroLengthSupplier() {
        super(0);
    }

    public final long zeroLength() {
        return 0L;
    }

    static {
        INSTANCE = new ZeroLengthSupplier();
    }
}
