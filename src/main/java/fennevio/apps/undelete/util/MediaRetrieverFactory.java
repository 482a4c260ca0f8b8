package fennevio.apps.undelete.util;

import android.media.MediaMetadataRetriever;

/**
 * Initializer for ThumbnailProvider's retriever. Every create call returns a new
 * MediaMetadataRetriever.
 */
final class MediaRetrieverFactory extends c.e.b.m implements c.e.a.a_2 {

        public static final MediaRetrieverFactory INSTANCE = new
                MediaRetrieverFactory();

        @Override
        public Object f_() {
            return create(); }

        public final MediaMetadataRetriever create() {
            return new MediaMetadataRetriever();
        }

        MediaRetrieverFactory() {
            super(0);
        }
}
