/*
 * Adds to the start, finish and error callbacks of SyncCallbacks what an upload reads: a supplier
 * for the stream to send and a supplier for its length. The defaults supply a null stream and
 * length 0, so callers set both inside the configuring block, before upload reads them.
 */
package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;

public final class StreamSyncRequest extends SyncCallbacks {

    public StreamSyncRequest() {
        this.streamSupplier = (Function0) NullStreamSupplier.INSTANCE;
        this.progressListener = (Function2) NoOpProgressListener.INSTANCE;
        this.lengthSupplier = (Function0) ZeroLengthSupplier.INSTANCE;
    }

    private Function0<? extends InputStream> streamSupplier;
    private Function2<? super Long, ? super Long, Unit> progressListener;
    /**
     * upload unboxes this value inside its try block, so a supplier that returns null is reported
     * as error -13.
     */
    private Function0<Long> lengthSupplier;

    public final Function0<InputStream> getStreamSupplier() { return (Function0<InputStream>) this.streamSupplier; }
    public final Function0<Long> getLengthSupplier() { return this.lengthSupplier; }

    public final void setStreamSupplier(Function0<? extends InputStream> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        this.streamSupplier = block;
    }

    public final void setLengthSupplier(Function0<Long> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        this.lengthSupplier = block;
    }
}
