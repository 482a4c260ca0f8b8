package fennevio.apps.undelete.util;

import c.s;
import c.e.a.c_2;
import c.e.b.m;

/**
 * Default two-argument progress listener. It unboxes both values as longs and ignores them; one
 * stateless instance is shared.
 */
final class NoOpProgressListener extends m implements c_2 {
    public static final NoOpProgressListener INSTANCE;

    @Override
    public Object a(Object p1, Object p2) {
        onProgress(((Number) p1).longValue(), ((Number) p2).longValue());
        return s.a;
    }

    NoOpProgressListener() {
        super(2);
    }

    public final void onProgress(long p1, long p2) {
    }

    static {
        INSTANCE = new NoOpProgressListener();
    }
}
