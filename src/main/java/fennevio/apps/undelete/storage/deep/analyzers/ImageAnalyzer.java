/*
 * Detects JPEG data by four signature prefixes, then confirms it in scanBlock with two
 * BitmapFactory passes over a reader from the file object: a bounds-only pass that rejects zero
 * dimensions, then a downsampled decode after rewinding. On success it stores the original width,
 * height and the stream position as size. It then rewinds again and hands the stream to
 * extractMetadata, whose EXIF reading may rename the file and set its restore time. BmpAnalyzer
 * and PngAnalyzer extend this class and reuse scanBlock or extractMetadata.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.Metadata;

import fennevio.apps.undelete.res.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.io.FileDataStream;
import fennevio.apps.undelete.util.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import tiny.lib.log.Logger;
import tiny.lib.misc.annotation.marker.LoggedMarker;
import tiny.lib.misc.blob.TextUtils2;

/**
 * FileAnalyzer's constructor collects ProvidesTypes from every class up the hierarchy, so
 * subclasses report JPG alongside their own types.
 */
@ProvidesTypes(FileType.JPG)
@LoggedMarker
public class ImageAnalyzer extends LoopAwareAnalyzer {
    /**
     * All four prefixes share FF D8 FF and differ only in the fourth byte; checkHeader accepts any
     * of them.
     */
    static byte[] signatureJfif  = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0};
    static byte[] signatureExif  = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe1};
    static byte[] signatureDucky = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xec};
    static byte[] signatureAdobe = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xee};

    public ImageAnalyzer(Context context) {
        super(context);
    }

    @Override
    public boolean checkHeader(final FileObject fileobject, final byte[] buffer, final int sigOffset) {
        if (matchesAt(signatureJfif, buffer, sigOffset) ||
                matchesAt(signatureExif, buffer, sigOffset) ||
                matchesAt(signatureDucky, buffer, sigOffset) ||
                matchesAt(signatureAdobe, buffer, sigOffset)) {
            fileobject.setFileType(FileType.JPG);
            // scanBlock writes this same value again once the bounds pass succeeds.
            fileobject.setDateModified(31457280L);
            return true;
        }
        return false;
    }

    @Override
    public boolean scanBlock(final FileObject fileobject, final byte[] buffer, final int sigOffset) throws IOException {

        // create byte reader from file-object
        final FileDataStream reader = fileobject.createReader(fileobject.getAccessor());

        // load the image file-stream
        final BitmapFactory.Options bo = new BitmapFactory.Options();
        // Bounds-only mode fills outWidth and outHeight without allocating pixels but still reads
        // from the stream, so the stream must be rewound before the real decode.
        bo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(reader, null, bo);
        // Only a zero width or height ends the scan here; other failures are left to the full
        // decode, whose null bitmap leads to false.
        if (bo.outHeight == 0 || bo.outWidth == 0) {
            Logger.log("IA", "Found: %sx%s", bo.outWidth, bo.outHeight);
            reader.close();
            return false;
        }

        fileobject.setDateModified(31457280L);
        try {
            reader.seek(0L);

            // Saved first because the full decode rewrites bo's out fields with the scaled
            // bitmap's size, while the stored properties must show the original dimensions.
            final int saveW = bo.outWidth, saveH = bo.outHeight;
            // Targets 128x128 through bo so the verifying decode stays small; the pixels are never
            // used, only whether a bitmap comes back.
            ImageUtils.calculateInSampleSize(bo, 128, 128);
            bo.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeStream(reader, null, bo);
            if (bitmap != null) {
                // Size is how far the decoder read into the stream; for BMP this replaces the
                // header size that BmpAnalyzer set.
                fileobject.setSize(reader.getPosition());
                fileobject.getProperties().put(FileType.MetadataTag.WIDTH, R.string.meta_key_width, saveW);
                fileobject.getProperties().put(FileType.MetadataTag.HEIGHT, R.string.meta_key_height, saveH);
                fileobject.getProperties().put(FileType.MetadataTag.DIMENSIONS, R.string.meta_key_dimensions,
                        String.format(Locale.getDefault(), "%sx%s", saveW,
                                saveH));
                // Rewinds so the metadata reader sees the file from its first byte.
                reader.seek(0L);
                extractMetadata(fileobject, reader);
                return true;
            }
        } catch (Throwable e) {
            // an image that fails to decode is not a match
        } finally {
            // Reached on every path, including after extractMetadata, so metadata reading finishes
            // before the stream closes; any Throwable from the decode was swallowed above and
            // gives false.
            reader.close();

        }
        return false;
    }

    /**
     * Hook called with a rewound stream; PngAnalyzer calls it after its own rewind.
     */
    protected void extractMetadata(final FileObject fileobj, final FileDataStream is) {
        readExifMetadata(fileobj, (InputStream) is);
    }

    /**
     * Fields are written in a fixed order: SubIFD date, IFD0 date, IFD0 details, then SubIFD
     * details. Later setName and setRestoreTime calls override earlier ones, so when both dates
     * exist the SubIFD DateTimeOriginal wins, and DATE_CREATED, put by both detail blocks, is put
     * last from the SubIFD. An exception escaping the inner tries ends the method silently,
     * keeping whatever was already set.
     */
    public void readExifMetadata(final FileObject fileobj, final InputStream is) {
        try {
            final Metadata meta = ImageMetadataReader.readMetadata(is);
            ExifSubIFDDirectory dir = null;
            ExifIFD0Directory dir2 = null;
            // No metadata means nothing on the file object is changed.
            if (null == meta) return;

            try {
                dir = meta.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
            } catch (Exception e) {
                // directory not available
            }
            // An exception from getDate here is swallowed, but the same call in the SubIFD detail
            // block is guarded only by the outer try and would end the method there.
            if (null != dir)
                try {
                    Date dt = dir.getDate(36867); // DateTimeOriginal
                    if (dt != null) {
                        fileobj.setName(DateFormat.getDateInstance().format(dt));
                        fileobj.setRestoreTime(dt.getTime());
                        fileobj.getProperties().put(
                                FileType.MetadataTag.HAVE_EXIF,
                                R.string.meta_key_date,
                                true);
                    }
                } catch (Exception e) {
                }

            try {
                dir2 = meta.getFirstDirectoryOfType(ExifIFD0Directory.class);
                if (dir2 != null) {
                    try {
                        Date dt = dir2.getDate(306); // DateTime
                        if (dt != null) {
                            fileobj.setName(DateFormat.getDateInstance().format(dt));
                            fileobj.setRestoreTime(dt.getTime());
                            fileobj.getProperties().put(
                                    FileType.MetadataTag.HAVE_EXIF,
                                    R.string.meta_key_date,
                                    true);
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                // directory not available
            }
            // Unlike the guarded read above, getDate and getString here sit only inside the outer
            // try, so an exception also skips the SubIFD block.
            if (null != dir2) {
                Date dt = dir2.getDate(306); // DateTime
                String smartDate = null != dt ? DateFormat.getDateInstance().format(dt) : null;
                if (null != dt) {
                    fileobj.setName(smartDate);
                    fileobj.setRestoreTime(dt.getTime());
                }

                String model = dir2.getString(272); // Model
                String soft = dir2.getString(305); // Software
                String cright = dir2.getString(33432); // Copyright
                String artist = dir2.getString(315); // Artist
                // HAVE_EXIF is set if a date or any of the four strings is non-empty; for example,
                // no date and only a Model value still sets it.
                if (null != dt || TextUtils2.isNotEmpty(model) || TextUtils2.isNotEmpty(soft) || TextUtils2.isNotEmpty(cright) || TextUtils2.isNotEmpty(artist)) {
                    fileobj.getProperties().put(
                            FileType.MetadataTag.HAVE_EXIF,
                            R.string.meta_key_date,
                            true);
                }

                if (null != dt) {
                    fileobj.getProperties().put(
                            FileType.MetadataTag.DATE_ISO,
                            R.string.meta_key_date,
                            dt.getTime());
                }

                // Written even when smartDate is null, that is, when no DateTime was parsed.
                fileobj.getProperties().put(
                        FileType.MetadataTag.DATE_CREATED,
                        R.string.meta_key_created,
                        smartDate);

                fileobj.getProperties().put(
                        FileType.MetadataTag.CAMERA,
                        R.string.meta_key_camera,
                        model);

                fileobj.getProperties().put(
                        FileType.MetadataTag.SOFTWARE,
                        R.string.meta_key_software,
                        soft);

                fileobj.getProperties().put(
                        FileType.MetadataTag.ARTIST,
                        R.string.meta_key_artist,
                        artist);

                fileobj.getProperties().put(
                        FileType.MetadataTag.COPYRIGHT,
                        R.string.meta_key_copyright,
                        cright);

            }
            // Runs after the IFD0 block, so its date overrides the name and restore time set from
            // DateTime.
            if (null != dir) {
                Date dt = dir.getDate(36867); // DateTimeOriginal
                String smartDate = null != dt ? DateFormat.getDateInstance().format(dt) : null;

                if (null != dt) {
                    fileobj.setName(smartDate);
                    fileobj.setRestoreTime(dt.getTime());
                }

                String lens = dir.getString(42035); // LensMake
                String lens_model = dir.getString(42036); // LensModel
                String cam_owner = dir.getString(42032); // CameraOwnerName

                // Same rule as for IFD0, applied to the date and the lens and owner strings.
                if (null != dt || TextUtils2.isNotEmpty(lens) || TextUtils2.isNotEmpty(lens_model) || TextUtils2.isNotEmpty(cam_owner)) {
                    fileobj.getProperties().put(
                            FileType.MetadataTag.HAVE_EXIF,
                            R.string.meta_key_date,
                            true);
                }

                fileobj.getProperties().put(
                        FileType.MetadataTag.DATE_CREATED,
                        R.string.meta_key_created,
                        smartDate);

                fileobj.getProperties().put(
                        FileType.MetadataTag.LENS,
                        R.string.meta_key_lens,
                        lens);

                fileobj.getProperties().put(
                        FileType.MetadataTag.LENS_MODEL,
                        R.string.meta_key_lens_model,
                        lens_model);

                fileobj.getProperties().put(
                        FileType.MetadataTag.CAMERA_OWNER,
                        R.string.meta_key_camera_owner,
                        cam_owner);
            }
        } catch (Exception e) {
            // metadata is optional
        }
    }
}
