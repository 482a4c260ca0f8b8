/*
 * Default stream supplier for StreamSyncRequest that always returns null, so an upload made
 * without setting a supplier hands a null stream to the manager.
 */
package fennevio.apps.undelete.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullStreamSupplier extends Lambda implements Function0 {
    public static final NullStreamSupplier INSTANCE;

    @Override
    public Object invoke() {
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
