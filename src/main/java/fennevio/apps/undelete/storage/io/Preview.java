/*
 * Reads a file's bytes block by block through a FileSystem, using an Advancer to map each logical
 * block index to a disk block. A byte position is first shifted by startOffset and then split into
 * a block index and an offset within that block. One block-sized buffer holds the last loaded
 * block, named by currentBlock, so reads within that block do not touch the disk again. readAt
 * copies across block boundaries up to the file size, and read returns one byte at streamPosition.
 * Both are synchronized because they share the buffer and currentBlock.
 */
package fennevio.apps.undelete.storage.io;

import android.os.RemoteException;

import fennevio.apps.undelete.storage.FileSystem;
import tiny.lib.log.Log2;

import java.io.EOFException;

public class Preview extends FileDataStream {
    private byte[] blockData;
    private long currentBlock;
    private final Advancer advancer;
    private final int blockSize;
    private final FileSystem fileSystem;
    private final int startOffset;

    public interface Advancer {
        long blockAt(long blockIndex);
    }

    public interface AdvancerSource {
        Advancer createAdvancer() throws Throwable;
    }

    /**
     * If getBlockSize throws, blockSize and size both become 0, so readAt and read return -1.
     */
    public Preview(FileSystem fileSystem, Advancer advancer, long fileSize, int startOffset) {
        int blockSize;
        // -1 means no block is loaded, so the first read always loads one.
        this.currentBlock = -1;
        this.fileSystem = fileSystem;
        this.advancer = advancer;
        this.startOffset = startOffset;
        try {
            blockSize = fileSystem.getBlockSize();
            this.size = fileSize;
        } catch (Exception e) {
            blockSize = 0;
            this.size = 0;
        }
        this.blockSize = blockSize;
    }

    @Override
    public synchronized int readAt(long fileOffset, byte[] buffer, int start, int length) {
        try {
            int r;
            // An offset at or past the end, or an unusable block size, gives -1 as end of stream.
            if (fileOffset >= this.size || this.blockSize == 0) {
                r = -1;
            } else {
                // Stop callers that keep repeating the same read without progress
                if (this.streamPosition == this.lastPosition && this.lastLength == length) {
                    int cycles = this.cycleCount;
                    this.cycleCount = cycles + 1;
                    if (cycles > this.maxCycles) {
                        Log2.d("BlockIo", "read(): reached max cycles!");
                        return 0;
                    }
                } else {
                    this.cycleCount = 0;
                }
                long position = fileOffset;
                r = 0;
                while (length > 0) {
                    try {
                        // With blockSize 4096 and startOffset 512, fileOffset 4000 gives block
                        // (512 + 4000) / 4096 = 1 and offset 4512 % 4096 = 416.
                        long newBlock = (((long) this.startOffset) + position) / ((long) this.blockSize);
                        if (newBlock == -1) {
                            return r == 0 ? -1 : r;
                        }
                        if (this.currentBlock != newBlock) {
                            // A failed load throws EOFException; the catch below rethrows it and
                            // the outer catch passes it on unchecked, so the caller gets the
                            // exception rather than a short count.
                            if (!loadBlock(newBlock)) {
                                throw new EOFException();
                            }
                            this.currentBlock = newBlock;
                        }
                        int offset = (int) ((((long) this.startOffset) + position) % ((long) this.blockSize));
                        // The smallest of the bytes left in the file, the bytes still wanted and
                        // the rest of the block: size 10000, position 4000, length 8192, offset
                        // 416 gives min(6000, min(8192, 3680)) = 3680.
                        int bytesInBlock = (int) Math.min(this.size - position, (long) Math.min(length, this.blockSize - offset));
                        System.arraycopy(this.blockData, offset, buffer, start + r, bytesInBlock);
                        r += bytesInBlock;
                        length -= bytesInBlock;
                        position += (long) bytesInBlock;
                        // Clamps to the file size and stops even when the caller asked for more.
                        if (position >= this.size) {
                            position = this.size;
                            break;
                        }
                    } catch (EOFException e) {
                        throw e;
                    } catch (Exception ex) {
                        Log2.error("BlockIo", "Error on reading data block index %s in position %s, buffer: %s", ex, Long.valueOf(this.currentBlock), Long.valueOf(this.streamPosition), this.blockData != null ? "valid" : "null");
                        return r == 0 ? -1 : r;
                    }
                }
                // Records the farthest byte position any readAt has reached.
                this.highWaterMark = Math.max(position, this.highWaterMark);
            }
            return r;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public synchronized int read() {
        int b;
        if (this.streamPosition >= this.size) {
            b = -1;
        } else {
            long newBlock = (((long) this.startOffset) + this.streamPosition) / ((long) this.blockSize);
            if (this.currentBlock != newBlock) {
                if (!loadBlock(newBlock)) return -1;
                this.currentBlock = newBlock;
            }
            int offset = (int) ((((long) this.startOffset) + this.streamPosition) % ((long) this.blockSize));
            this.streamPosition++;
            // Masking with 255 maps the signed byte to 0..255, so a data byte never looks like the
            // -1 end marker.
            b = this.blockData[offset] & 255;
        }
        return b;
    }

    public void close() {
    }

    private boolean loadBlock(long blockNumber) {
        if (this.blockData == null) {
            // Allocated on the first load and then reused, so each load overwrites the previous
            // block.
            this.blockData = new byte[this.blockSize];
        }
        try {
            // An Advancer result of -1 counts as a failed load; otherwise blockAt is called again
            // for the disk block that readBlock fills.
            boolean loaded = this.advancer.blockAt(blockNumber) != -1 && this.fileSystem.readBlock(this.advancer.blockAt(blockNumber), this.blockData);
            return loaded;
        } catch (Exception e) {
            return false;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
