/*
 * Default length supplier for StreamSyncRequest that always returns 0 as a long, so an upload
 * whose length was never set passes length 0 to the manager.
 */
package fennevio.apps.undelete.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ZeroLengthSupplier extends Lambda implements Function0 {
    public static final ZeroLengthSupplier INSTANCE;

    @Override
    public Object invoke() {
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
