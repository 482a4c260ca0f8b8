/*
 * Adds a stream supplier to FileCallbacks so syncNamedFile has contents to write. The supplier is
 * called only after the parent folder has been listed, and it must be set in the configuring
 * block.
 */
package fennevio.apps.undelete.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;

public final class UploadRequest extends FileCallbacks {

    public UploadRequest() {
        this.streamSupplier = (Function0) NullUploadStream.INSTANCE;
    }

    private Function0<? extends InputStream> streamSupplier;
    public final Function0<InputStream> getStreamSupplier() { return (Function0<InputStream>) this.streamSupplier; }

    public final void setStreamSupplier(Function0<? extends InputStream> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        this.streamSupplier = block;
    }
}
