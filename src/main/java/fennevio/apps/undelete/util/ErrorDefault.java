package fennevio.apps.undelete.util;

import c.s;
import c.e.a.a_2;
import c.e.b.m;

/**
 * Default error callback that does nothing. It is stateless, so one shared instance serves every
 * ScanCallbacks.
 */
final class ErrorDefault extends m implements a_2 {
    public static final ErrorDefault INSTANCE;

    @Override
    public Object f_() {
        noOp();
        return s.a;
    }

    ErrorDefault() {
        super(0);
    }

    public final void noOp() {
    }

    static {
        INSTANCE = new ErrorDefault();
    }
}
