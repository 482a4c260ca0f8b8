/*
 * Default two-value progress callback that unboxes both arguments as longs and ignores them.
 * StreamSyncRequest starts with this shared instance, and a null or non-numeric argument throws.
 */
package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class NoOpProgressListener extends Lambda implements Function2 {
    public static final NoOpProgressListener INSTANCE;

    @Override
    public Object invoke(Object p1, Object p2) {
        onProgress(((Number) p1).longValue(), ((Number) p2).longValue());
        return Unit.INSTANCE;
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
