/*
 * Supplies a new MediaMetadataRetriever each time it is invoked as a zero-argument Kotlin
 * function. ThumbnailProvider hands the shared INSTANCE to a lazy delegate, so only one retriever
 * is created there.
 */
package fennevio.apps.undelete.util;

import android.media.MediaMetadataRetriever;

final class MediaRetrieverFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

        public static final MediaRetrieverFactory INSTANCE = new
                MediaRetrieverFactory();

        @Override
        public Object invoke() {
            return create(); }

        public final MediaMetadataRetriever create() {
            return new MediaMetadataRetriever();
        }

        MediaRetrieverFactory() {
            super(0);
        }
}
