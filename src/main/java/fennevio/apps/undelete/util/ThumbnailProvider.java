/*
 * Serves thumbnails to Picasso for URIs whose scheme is "undeleter", choosing a loader by the URI
 * host. The "indices" loader takes the digits of the path as a position in the StorageRegistry
 * file list and builds a bitmap by file-type category. It decodes images directly and uses a
 * shared, lazily created MediaMetadataRetriever for categories 2 and 4. The "gfo" loader reads a
 * byte region of a local file named in the path and decodes it as an image. Failures, checked or
 * not, are rethrown unchanged through sneakyThrow.
 */
package fennevio.apps.undelete.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.LocalFileObject;
import fennevio.apps.undelete.storage.io.FileDataStream;

import tiny.lib.async.Diagnostics;
import tiny.lib.async.ext.Dimensions;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Thumbnail request handler.
 *
 * Implemented schemes:
 *
 * undeleter://indices/{idx}
 *      loads file thumbnail by its index in storage item list
 *
 * undeleter://gfo{path}:{offset}:{size}
 *      loads thumbnail for the region of the file at the given offset and size
 */
public class ThumbnailProvider extends RequestHandler {

    /**
     * Does this request's URI have "undeleter" scheme?
     *
     * @param data - image request
     * @return - true or false
     */
    @Override
    public boolean canHandleRequest(final Request data) {
        // The scheme test is case-sensitive, and a null request or URI is refused rather than
        // dereferenced.
        return data != null && data.uri != null &&
                "undeleter".equals(data.uri.getScheme());
    }

    /**
     * Load image.
     *
     * @param data - image request
     * @param retryCount - not used
     * @return - loaded bitmap resource
     * @throws IOException - in case of operation error
     */
    @Override
    public RequestHandler.Result load(final Request data, int retryCount) throws IOException {
        final String host = data != null && data.uri != null ?
                data.uri.getHost() : null;

        // A missing host, or any host other than the two handled names, yields null instead of an
        // exception.
        if (host != null) {
            switch (host) {
                case "indices":
                    return loadIndices(data);
                case "gfo":
                    return loadGfo(data);
            }
        }

        return null;
    }

    private RequestHandler.Result loadGfo(final Request request) {
        try {
            final Uri uri = request.uri;
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(uri, "request.uri");
            final String path = uri.getPath();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(path, "request.uri.path");

            // Splits on every colon, takes the last two parts as size and offset, and rejoins the
            // rest so that a file path containing colons survives. For example,
            // "/sdcard/a:b.bin:4096:2048" gives size 2048, offset 4096 and path "/sdcard/a:b.bin".
            // A path with fewer than two colons fails in parseLong or in get(size - 2).
            final List<String> strings = kotlin.text.StringsKt.split((CharSequence) path, new String[]{":"}, false, 0);
            final long size = Long.parseLong(kotlin.collections.CollectionsKt.last(strings));
            final long offset = Long.parseLong(strings.get(strings.size() - 2));
            // A limit of -1 places no cap on the parts joined, so the "..." truncation marker
            // never appears.
            final String path2 = kotlin.sequences.SequencesKt.joinToString(kotlin.sequences.SequencesKt.take(kotlin.collections.CollectionsKt.asSequence((Iterable) strings), strings.size() - 2), (CharSequence) ":", "", "", -1, "...", null);

            final LocalFileObject item = new LocalFileObject(new File(path2));
            item.setOffset(offset);
            item.setSize(size);

            final Closeable closeable = item.createReader(item.getAccessor());

            Throwable tThrowable = null;
            try {
                final FileDataStream stream = (FileDataStream) closeable;
                    // Decodes and resamples the region to a target of Dimensions.dp(50) on each
                    // side. A null bitmap falls through to the null return after the reader is
                    // closed.
                    final Bitmap bitmap = ImageUtils.decodeAndResample2(item,
                            stream,
                            Dimensions.dp(50),
                            Dimensions.dp(50));

                    if (bitmap != null)
                        return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);

            } catch(final Throwable t) {
                tThrowable = t;
                throw t;

            } finally {
                // closeFinally closes the reader on every path. When an exception is already in
                // flight, a failure while closing is added to it as suppressed rather than
                // replacing it.
                kotlin.io.CloseableKt.closeFinally(closeable, tThrowable);
            }

            return null;
        } catch (final Throwable undeclared) {
            // Passes the caught throwable on unwrapped; it is written as throw sneakyThrow(...)
            // because the call itself throws and the outer throw is never reached.
            throw sneakyThrow(undeclared);
        }
    }

    private RequestHandler.Result loadIndices(final Request request) throws IOException {
        final Uri uri = request.uri;
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(uri, "request.uri");
        final String path = uri.getPath();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(path, "request.uri.path");

        // Removes every non-digit, so "/12" yields index 12 and "/a1b2" also yields 12. A path
        // with no digits leaves an empty string, and parseInt throws NumberFormatException.
        final int idx = Integer.parseInt(NON_DIGITS.replace((CharSequence) path, ""));
        final FileObject item = (FileObject) StorageRegistry.instance.getFiles().get(idx);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(item, "item");
        final FileType fileType = item.getFileType();
        final Uri requestUri = request.uri;
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(requestUri, "request.uri");
        Diagnostics.log(this, "Loaded " + requestUri.getPath() + ", idx: " + idx + ", item index: " + item.getIndex() + ", number: " + item.getDateDeleted(), null, 2, null);

        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(fileType, "type");
        final Bitmap tb = createThumbnail(fileType, item, request);
        if (tb != null)
            return new RequestHandler.Result(tb, Picasso.LoadedFrom.DISK);

        return null;
    }

    /**
     * Create thumbnail.
     *
     * @param type - file type
     * @param item - file object
     * @param request - image request
     * @return - loaded bitmap resource
     * @throws IOException - in case of operation error
     */
    protected Bitmap createThumbnail(final FileType type, final FileObject item, final Request request)
            throws IOException {
        try {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(type, "type");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(item, "item");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(request, "request");

            Bitmap tb = null;

            // Category 1 is decoded straight from the storage source, and categories 2 and 4 go
            // through the retriever; any other category returns null, which loadIndices turns into
            // a null result.
            if (type.category == 1) {
                tb = ImageUtils.decodeAndResample3(StorageRegistry.instance.getSource(),
                        item,
                        Dimensions.dp(50),
                        Dimensions.dp(50));

            } else if (type.category == 4 || type.category == 2) {
                // openStream is called on the item before openDataSource; only the data source is
                // closed by the finally block below.
                item.openStream(StorageRegistry.instance.getSource());
                final Closeable closeable = item.openDataSource(StorageRegistry.instance.getSource());

                Throwable tThrowable = null;
                try {
                    final MediaDataSource mmds = (MediaDataSource) closeable;

                    // One retriever serves every call on this provider, and each call replaces its
                    // data source while holding the retriever's lock.
                    synchronized (getMmr2()) {
                        getMmr2().setDataSource(mmds);

                        // An embedded picture is preferred. Without one, the retriever's default
                        // frame is tried, then the frame at time 0.
                        final byte[] data = getMmr2().getEmbeddedPicture();
                        if (data != null) {
                            tb = BitmapFactory.decodeByteArray(data, 0, data.length);

                        } else {
                            tb = getMmr2().getFrameAtTime();
                            if (tb == null)
                                tb = getMmr2().getFrameAtTime(0);
                        }
                    }

                } catch (final Throwable t) {
                    tThrowable = t;
                    throw t;

                } finally {
                    kotlin.io.CloseableKt.closeFinally(closeable, tThrowable);
                }
            }

            return tb;
        } catch (final Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * lazy with no mode argument creates the retriever once, on the first getMmr2 call, with
     * synchronized initialization, so concurrent first calls still share one instance.
     */
    private final kotlin.Lazy lazyMmr = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) MediaRetrieverFactory.INSTANCE);
    private final kotlin.text.Regex NON_DIGITS = new kotlin.text.Regex("[^\\d]");

    public final MediaMetadataRetriever getMmr2() {
        return (MediaMetadataRetriever) lazyMmr.getValue();
    }

    static final kotlin.reflect.KProperty[] $$delegatedProperties = new kotlin.reflect.KProperty[]{(kotlin.reflect.KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ThumbnailProvider.class), "mmr", "getMmr()Landroid/media/MediaMetadataRetriever;"))};

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception such as IOException pass through
        // without being declared or wrapped.
        throw (T) thrown;
    }
}
