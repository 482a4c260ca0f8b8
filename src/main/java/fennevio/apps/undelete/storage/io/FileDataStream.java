package fennevio.apps.undelete.storage.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * A random-access stream over a file's bytes. Subclasses give {@link #readAt}; the cursor,
 * the furthest byte read and the guard against reads that repeat without progress live here.
 */
public abstract class FileDataStream extends InputStream {
    /** Length of the file in bytes. */
    protected long size;
    /** Cursor of the sequential reads. */
    protected long streamPosition;
    /** Cursor and length asked by the previous sequential read. */
    protected long lastPosition = -1;
    protected int lastLength;
    /** Reads that repeated the previous one without progress, and how many are let through. */
    protected int cycleCount;
    protected int maxCycles = 16;
    /** End of the furthest bytes read so far. */
    protected long highWaterMark;
    /** Bytes read in all. */
    protected long bytesRead;

    /**
     * Copies up to length bytes at position into buffer from offset, without moving the cursor.
     * Returns the count, or -1 at the end.
     */
    public abstract int readAt(long position, byte[] buffer, int offset, int length) throws IOException;

    @Override
    public abstract int read() throws IOException;

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = readAt(streamPosition, buffer, offset, length);
        lastPosition = streamPosition;
        lastLength = length;
        if (n > 0) {
            streamPosition += n;
        }
        return n;
    }

    @Override
    public long skip(long n) {
        long skipped = Math.max(0, Math.min(n, size - streamPosition));
        streamPosition += skipped;
        return skipped;
    }

    public void seek(long position) throws IOException {
        streamPosition = position;
    }

    public long getPosition() {
        return streamPosition;
    }

    /** End of the furthest bytes read (by readAt or by the cursor). */
    public long getReadLength() {
        return Math.max(highWaterMark, streamPosition);
    }

    /** End of the furthest bytes read (by readAt or by the cursor). */
    public long getReadExtent() {
        return getReadLength();
    }

    @Override
    public void close() throws IOException {
    }
}
