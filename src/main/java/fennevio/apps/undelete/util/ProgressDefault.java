package fennevio.apps.undelete.util;

import c.s;
import c.e.a.b_2;
import c.e.b.m;

/**
 * Default progress callback. It unboxes the integer and ignores it, so a non-numeric argument
 * throws ClassCastException.
 */
final class ProgressDefault extends m implements b_2 {
    public static final ProgressDefault INSTANCE;

    @Override
    public Object a(Object p1) {
        noOp(((Number) p1).intValue());
        return s.a;
    }

    ProgressDefault() {
        super(1);
    }

    public final void noOp(int p1) {
    }

    static {
        INSTANCE = new ProgressDefault();
    }
}
