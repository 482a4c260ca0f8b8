/*
 * Adapts a RemoteRandomAccess to Android's MediaDataSource so media APIs can read from it; reads
 * and size pass straight through.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import android.media.MediaDataSource;

public final class MediaDataSourceAdapterKt {
    public static final MediaDataSource asMediaDataSource(final RemoteRandomAccess source) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(source, "$receiver");
        return new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) {
                // A null buffer yields 0 instead of being forwarded.
                return buffer != null ? source.readAt(position, buffer, offset, size) : 0;
            }

            @Override
            public long getSize() {
                return source.size();
            }

            @Override
            public void close() {
                // Closes the source's binder and discards any Throwable, so closing never throws.
                try {
                    source.getBinder().close();
                } catch (Throwable ignored) {
                }
            }
        };
    }
}
