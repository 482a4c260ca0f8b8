/*
 * Formats byte counts as short human-readable sizes and decodes downsampled bitmaps for file
 * previews. Each decode runs on an executor with a 60-second limit and works in two passes: a
 * bounds-only decode, then calculateInSampleSize, then a full decode from the start of the data.
 * One decode path rewinds a FileDataStream; the other reopens the file through the storage stub
 * and also records the image dimensions in the file's properties. Both paths share one static set
 * of failed files, so a file that failed once is never decoded again.
 */
package fennevio.apps.undelete.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.RemoteException;

import fennevio.apps.undelete.config.AppResources;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.io.FileDataStream;
import fennevio.apps.undelete.storage.svc.ipc.RtStorageServiceStub;
import tiny.lib.log.Log2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ImageUtils {

	/**
	 * A cached pool creates threads on demand and reuses idle ones; the two-argument-shorter entry
	 * points submit their decodes here.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Filled only by the two decode methods when a decode throws or times out, and never cleared
	 * in this class. Once a file is in this set, later decode calls return null at once.
	 */
	private static HashSet<FileObject> badFiles = new HashSet<FileObject>();
	private static HashSet<String> badPaths = new HashSet<String>();

	/**
	 * Divides by 1024 while the value exceeds 900, so one unit step can give a value below 1. For
	 * example, 1000 bytes becomes 0.98 and is printed with two decimals before the kilobyte label.
	 * For 1,500,000 bytes the value becomes 1464.84 KB, then 1.43 MB; with isShort true it prints
	 * "1.4 ".
	 */
	public static String formatFileSize ( final Context context, Formatter formatter, long filesize, boolean isShort) {
		if ( formatter == null ) formatter = new Formatter( Locale.getDefault() );
		// A null context returns before anything is written to the formatter.
		if ( context == null ) return "";

		float fileSizeFloat = filesize;
		int fileSizeTypeResID = AppResources.StringResources.byteShort;

		if ( fileSizeFloat > 900 ) {
		    fileSizeTypeResID = AppResources.StringResources.kilobyteShort;
		    fileSizeFloat = fileSizeFloat / 1024;
		}
		if ( fileSizeFloat > 900 ) {
		    fileSizeTypeResID = AppResources.StringResources.megabyteShort;
		    fileSizeFloat = fileSizeFloat / 1024;
		}
		if ( fileSizeFloat > 900 ) {
		    fileSizeTypeResID = AppResources.StringResources.gigabyteShort;
		    fileSizeFloat = fileSizeFloat / 1024;
		}
		if ( fileSizeFloat > 900 ) {
		    fileSizeTypeResID = AppResources.StringResources.terabyteShort;
		    fileSizeFloat = fileSizeFloat / 1024;
		}
		if ( fileSizeFloat > 900 ) {
		    fileSizeTypeResID = AppResources.StringResources.petabyteShort;
		    fileSizeFloat = fileSizeFloat / 1024;
		}

		if ( fileSizeFloat < 1 ) formatter.format( "%.2f ", fileSizeFloat);
		else if ( fileSizeFloat < 10 ) {
			if ( isShort ) formatter.format( "%.1f ", fileSizeFloat );
			else formatter.format( "%.2f ", fileSizeFloat );
		} else if ( fileSizeFloat < 100 ) {
			if ( isShort ) formatter.format( "%.0f ", fileSizeFloat );
			else formatter.format( "%.2f ", fileSizeFloat);
		} else {
			formatter.format( "%.0f ", fileSizeFloat);
		}

		// Appends the unit label to the formatter's destination, so the returned string also
		// contains any text that a caller-supplied formatter already held. An IOException is
		// ignored, which leaves the number without its unit.
		try {
			formatter.out().append(context.getString(fileSizeTypeResID));
		} catch (IOException e) {
		}

		return formatter.toString();
	}

	/**
	 * Sets options.inSampleSize from the ratio of the image's shorter side to the
	 * matching requested dimension, when the image exceeds the requested size.
	 */
	public static void calculateInSampleSize(	BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// Leaves inSampleSize untouched when the image fits both limits. For example, 4000x3000
		// with a request of 400x300 gives round(3000/300) = 10. The rounding can yield 0, which
		// BitmapFactory treats the same as 1.
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {

			if (options.outWidth > options.outHeight)
				options.inSampleSize = Math.round((float) options.outHeight / (float) reqHeight);
			else
				options.inSampleSize = Math.round((float) options.outWidth / (float) reqWidth);
		}
	}

    /**
     * Uses the shared pool for the stream-based decode.
     */
    public static Bitmap decodeAndResample2(final FileObject file, final FileDataStream dataStream,
                                            final int reqWidth, final int reqHeight) {
        return decodeAndResample5(executor, file, dataStream, reqWidth, reqHeight);
    }

	/**
	 * Uses the shared pool for the service-based decode.
	 */
	public static Bitmap decodeAndResample3( final RtStorageServiceStub storage, final FileObject file,
			final int reqWidth, final int reqHeight) {
		return decodeAndResample4( storage, executor, file, reqWidth, reqHeight);
	}

    /**
     * 	Decodes a bitmap from the given data stream on the executor and downsamples it
     * 	according to the requested dimensions. Files that fail are remembered and skipped later.
     */
     public static Bitmap decodeAndResample5(final ExecutorService service, final FileObject file,
                                                    final FileDataStream dataStream,	final int reqWidth, final int reqHeight) {

        // Skips the decode entirely for files that have already failed.
        if ( badFiles.contains(file)) {
            Log2.d("Utils", "decodeAndResample(): Dropping bad file object.");
            return null;
        }

        Future<Bitmap> future = null;
        try {
            future = service.submit(new Callable<Bitmap>() {

                @Override
                public Bitmap call() {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // Reads only the header to fill outWidth and outHeight; no pixels are
                    // allocated.
                    BitmapFactory.decodeStream(dataStream, null, options);

                    // Zero or negative bounds mean the data was not recognised as an image.
                    // Returning null here is a normal result rather than an exception, so such
                    // files are not added to badFiles and may be decoded again on a later call.
                    if (options.outWidth <= 0 || options.outHeight <= 0)
                        return null;

                    calculateInSampleSize(options, reqWidth, reqHeight);
                    options.inJustDecodeBounds = false;
                    options.inInputShareable = true;
                    options.inPurgeable = true;

                    if (Build.VERSION.SDK_INT >= 11)
                        options.inMutable = false;

                    // rewind the stream before the real decode
                    try {
                        // The bounds pass has consumed the stream, so the second decode must start
                        // from offset 0.
                        dataStream.seek(0L);
                    } catch (IOException e) {

                        return null;
                    }

                    return BitmapFactory.decodeStream(dataStream, new Rect(), options);
                }

            });
            // Blocks the caller for up to 60 seconds.
            return future.get(60, TimeUnit.SECONDS);

        } catch (Throwable e) {
            Log2.error("Utils", "decodeAndResample()", e);
            // Any failure, including the 60 s timeout, marks the file so later calls return null
            // at once. A timed-out task is cancelled.
            if (future != null) future.cancel(true);
            badFiles.add(file);
            return null;
        }
    }

    /**
	 * 	Decodes a bitmap of the file opened through the storage service and downsamples it
	 * 	according to the requested dimensions, storing the image dimensions in the file's
	 * 	properties if missing. Files that fail are remembered and skipped later.
	 */
	public static Bitmap decodeAndResample4( final RtStorageServiceStub storage, final ExecutorService service, final FileObject file,
			final int reqWidth, final int reqHeight ) {

		if ( badFiles.contains(file)) {
			Log2.d("Utils", "decodeAndResample(): Dropping bad file object.");
			return null;
		}

		Future<Bitmap> future = null;
		try {
			future = service.submit(new Callable<Bitmap>() {

				@Override
				public Bitmap call() throws RemoteException, IOException {
					InputStream is = null;

					try {
						final BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						is = file.openStream(storage);
						BitmapFactory.decodeStream(is, null, options);
						// Closes the first stream before the second one is opened. The finally
						// block still closes the stream if the bounds decode throws.
						is.close();

						if (options.outWidth <= 0 || options.outHeight <= 0)
							return null;

						// Dimensions are written only once, from the worker thread, using the
						// original image size rather than the sampled size.
						if ( file.getProperties().get(FileType.MetadataTag.DIMENSIONS) == null ) {
							file.getProperties().put(FileType.MetadataTag.WIDTH, AppResources.StringResources.meta_key_width, options.outWidth);
							file.getProperties().put(FileType.MetadataTag.HEIGHT, AppResources.StringResources.meta_key_height, options.outHeight);
							file.getProperties().put(FileType.MetadataTag.DIMENSIONS, AppResources.StringResources.meta_key_dimensions,
									String.format(Locale.getDefault(), "%sx%s", options.outWidth, options.outHeight));
						}

						calculateInSampleSize(options, reqWidth, reqHeight);
						options.inJustDecodeBounds = false;
						options.inInputShareable = true;
						options.inPurgeable = true;

						if (Build.VERSION.SDK_INT >= 11)
							options.inMutable = false;

						is = file.openStream(storage);
						return BitmapFactory.decodeStream(is, new Rect(), options);

					} finally {
						if (is != null) {
							is.close();
						}
					}
				}

			});
			// A RemoteException or IOException thrown inside call arrives here wrapped in an
			// ExecutionException and is caught by the Throwable handler.
			return future.get(60, TimeUnit.SECONDS);

		} catch (Throwable e) {
			Log2.error("Utils", "decodeAndResample()", e);
			// Cancels the task so that a timed-out decode is interrupted rather than left running.
			if (future != null) future.cancel(true);
			badFiles.add(file);
			return null;
		}
	}
}
