/*
 * Recognizes BMP data by its two-byte signature, marks the file object as BMP and stores a bound
 * through setDateModified. scanBlock reads the little-endian size from header bytes 2-5 and keeps
 * it only if it lies strictly between zero and that bound. It then passes control to
 * ImageAnalyzer.scanBlock for the decode check.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.util.ByteUtils;

import java.io.IOException;
import java.nio.ByteOrder;

import tiny.lib.misc.annotation.marker.LoggedMarker;

@ProvidesTypes(FileType.BMP)
@LoggedMarker
public class BmpAnalyzer extends ImageAnalyzer {
    private static byte[] signature = {0x42, 0x4D};

    public BmpAnalyzer(Context context) {
        super(context);
    }

    @Override
    public boolean checkHeader(final FileObject fileobject, final byte[] buffer, final int sigOffset) {
        if (matchesAt(signature, buffer, sigOffset)) {
            fileobject.setFileType(FileType.BMP);
            fileobject.setDateModified(10485760L);
            return true;
        }
        return false;
    }

    @Override
    public boolean scanBlock(final FileObject fileobject, final byte[] buffer, final int sigOffset) throws IOException {
        // read the file size from the BMP header
        // bytes 2-5 are the file size, uint32 (little endian)
        final int size = ByteUtils.readInt(buffer, sigOffset + 2, ByteOrder.LITTLE_ENDIAN);
        // Example: size bytes 36 00 0C 00 read as 786486, which is above zero and below the
        // 10485760 stored by checkHeader, so the scan goes on; a zero or negative read stops it.
        if (size <= 0 || size >= fileobject.getDateModified()) return false;
        fileobject.setSize(size);
        // When the bitmap decodes, ImageAnalyzer.scanBlock replaces this size with the decoder's
        // stream position.
        return super.scanBlock(fileobject, buffer, sigOffset);
    }
}
