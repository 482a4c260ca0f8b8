package fennevio.apps.undelete.util;

import c.s;
import c.e.a.a_2;
import c.e.a.c_2;
import c.e.b.l;

import java.io.InputStream;

/**
 * Upload request that the caller's block fills in: a stream supplier and a length supplier, plus
 * the inherited callbacks. By default the stream is null and the length is 0.
 */
public final class StreamSyncRequest extends ScanCallbacks {

    public StreamSyncRequest() {
        this.streamSupplier = (a_2) NullStreamSupplier.INSTANCE;
        this.progressListener = (c_2) NoOpProgressListener.INSTANCE;
        this.lengthSupplier = (a_2) ZeroLengthSupplier.INSTANCE;
    }

    private a_2<? extends InputStream> streamSupplier;
    private c_2<? super Long, ? super Long, s> progressListener;
    private a_2<Long> lengthSupplier;

    public final a_2<InputStream> getStreamSupplier() { return (a_2<InputStream>) this.streamSupplier; }
    public final a_2<Long> getLengthSupplier() { return this.lengthSupplier; }

    public final void setStreamSupplier(a_2<? extends InputStream> block) {
        l.b(block, "block");
        this.streamSupplier = block;
    }

    public final void setLengthSupplier(a_2<Long> block) {
        l.b(block, "block");
        this.lengthSupplier = block;
    }
}
