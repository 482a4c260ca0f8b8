/*
 * Recognizes PNG, MNG and JNG by their eight-byte signatures, then confirms the data in scanBlock
 * with the PNGJ PngReader. Positive column and row counts are required, the rows are read past,
 * and the stream's read length becomes the file size. Width, height and dimensions go into the
 * properties before the stream is rewound for the inherited EXIF extraction.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.PngReader;

import android.content.Context;

import fennevio.apps.undelete.res.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.io.FileDataStream;

import java.io.IOException;
import java.util.Locale;

import tiny.lib.misc.annotation.marker.LoggedMarker;

@ProvidesTypes({FileType.PNG, FileType.MNG, FileType.JNG})
@LoggedMarker
public class PngAnalyzer extends ImageAnalyzer {

    // The three signatures differ only in their first two bytes; the last six are shared.
    private static byte pngSignature[] = {(byte) 137, 80, 78, 71, 13, 10, 26, 10};
    private static byte mngSignature[] = {(byte) 138, 77, 78, 71, 13, 10, 26, 10};
    private static byte jngSignature[] = {(byte) 139, 74, 78, 71, 13, 10, 26, 10};

    public PngAnalyzer(Context context) {
        super(context);
    }

    // Overrides the JPEG check, so this analyzer never matches the JPEG prefixes even though it
    // inherits the JPG type; each match stores the same bound through setDateModified.
    @Override
    public boolean checkHeader(final FileObject fileobject, final byte[] buffer, final int sigOffset) {
        if (matchesAt(pngSignature, buffer, sigOffset)) {
            fileobject.setFileType(FileType.PNG);
            fileobject.setDateModified(10485760L);
            return true;
        }

        if (matchesAt(mngSignature, buffer, sigOffset)) {
            fileobject.setFileType(FileType.MNG);
            fileobject.setDateModified(10485760L);
            return true;
        }

        if (matchesAt(jngSignature, buffer, sigOffset)) {
            fileobject.setFileType(FileType.JNG);
            fileobject.setDateModified(10485760L);
            return true;
        }

        return false;
    }

    @Override
    public boolean scanBlock(final FileObject fileobject, final byte[] buffer, final int sigOffset) throws IOException {

        // create byte reader from file-object
        final FileDataStream reader = fileobject.createReader(fileobject.getAccessor());

        // use scanner to verify the rest
        final PngReader dec = new PngReader(reader);
        final ImageInfo info = dec.imgInfo;

        // Missing header info or a zero or negative dimension rejects the data before any rows are
        // read.
        if (info != null && info.cols > 0 && info.rows > 0) {

            dec.readSkippingAllRows();
            dec.end();
            dec.readSkippingAllRows();

            // Size comes from the stream's read length after the row reads above.
            fileobject.setSize(reader.getReadLength());

            fileobject.getProperties().put(FileType.MetadataTag.WIDTH,
                    R.string.meta_key_width,
                    dec.imgInfo.cols);

            fileobject.getProperties().put(FileType.MetadataTag.HEIGHT,
                    R.string.meta_key_height,
                    dec.imgInfo.rows);

            fileobject.getProperties().put(FileType.MetadataTag.DIMENSIONS,
                    R.string.meta_key_dimensions,
                    String.format(Locale.getDefault(), "%sx%s", dec.imgInfo.cols, dec.imgInfo.rows));

            // Rewinds because PngReader has consumed the stream; extractMetadata then runs the
            // EXIF reader from the start.
            reader.seek(0L);
            extractMetadata(fileobject, reader);
            return true;
        }

        return false;
    }
}
