package fennevio.apps.undelete.util;

import c.e.a.a_2;
import c.e.b.l;

import java.io.InputStream;

/**
 * FileCallbacks plus the supplier for the content stream written by syncNamedFile. By default that
 * supplier gives null.
 */
public final class DownloadRequest extends FileCallbacks {

    public DownloadRequest() {
        this.streamSupplier = (a_2) NullDownloadStream.INSTANCE;
    }

    private a_2<? extends InputStream> streamSupplier;
    public final a_2<InputStream> getStreamSupplier() { return (a_2<InputStream>) this.streamSupplier; }

    public final void setStreamSupplier(a_2<? extends InputStream> block) {
        l.b(block, "block");
        this.streamSupplier = block;
    }
}
