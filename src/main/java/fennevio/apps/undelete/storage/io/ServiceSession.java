/*
 * Streams a file's bytes through a FileSystemControl, fetching one disk block at a time, with a
 * Preview.Advancer mapping each block index of the file to a disk block. Positions are offset by
 * startOffset before being divided into a block number and a byte offset inside it. One reused
 * buffer keeps the latest block and currentBlock names it, so consecutive reads inside a block
 * need no further fetch. readAt fills a caller's buffer across block boundaries without going past
 * the file size, while read hands back single bytes from streamPosition. Both methods are
 * synchronized since they share the buffer and currentBlock.
 */
package fennevio.apps.undelete.storage.io;

import android.os.RemoteException;

import fennevio.apps.undelete.storage.svc.ipc.FileSystemControl;
import tiny.lib.log.Log2;

import java.io.EOFException;

public class ServiceSession extends FileDataStream {
    private byte[] blockData;
    private long currentBlock;
    private final Preview.Advancer advancer;
    private final int blockSize;
    private final FileSystemControl control;
    private final int startOffset;

    /**
     * If the control cannot report a block size, blockSize and size are both 0 and every later
     * read returns -1.
     */
    public ServiceSession(FileSystemControl control, Preview.Advancer advancer, long fileSize, int startOffset) {
        int blockSize;
        // -1 means nothing has been loaded yet, forcing a load on the first read.
        this.currentBlock = -1;
        this.control = control;
        this.advancer = advancer;
        this.startOffset = startOffset;
        try {
            blockSize = control.getBlockSize();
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
            // At or beyond the file end, or with no usable block size, the result is -1 as end of
            // stream.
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
                r = 0;
                long position = fileOffset;
                while (length > 0) {
                    try {
                        // For example blockSize 512 and startOffset 100: position 1000 maps to
                        // block 1100 / 512 = 2 at offset 1100 % 512 = 76.
                        long newBlock = (((long) this.startOffset) + position) / ((long) this.blockSize);
                        if (newBlock == -1) {
                            return r == 0 ? -1 : r;
                        }
                        if (this.currentBlock != newBlock) {
                            // A block that cannot be fetched raises EOFException, which escapes
                            // unchecked to the caller instead of returning a partial count.
                            if (!loadBlock(newBlock)) {
                                throw new EOFException();
                            }
                            this.currentBlock = newBlock;
                        }
                        int offset = (int) ((((long) this.startOffset) + position) % ((long) this.blockSize));
                        // Takes the least of the bytes remaining in the file, the bytes still
                        // requested and the bytes left in the block: size 2000, position 1000,
                        // length 1024, offset 76 gives min(1000, min(1024, 436)) = 436.
                        int bytesInBlock = (int) Math.min(this.size - position, (long) Math.min(length, this.blockSize - offset));
                        System.arraycopy(this.blockData, offset, buffer, start + r, bytesInBlock);
                        r += bytesInBlock;
                        length -= bytesInBlock;
                        position += (long) bytesInBlock;
                        // Stops at the file size even when more bytes were requested.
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
                // Keeps the largest position any readAt has reached.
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
            // The 255 mask gives 0..255, keeping data bytes apart from the -1 end marker.
            b = this.blockData[offset] & 255;
        }
        return b;
    }

    public void close() {
    }

    private boolean loadBlock(long blockNumber) {
        if (this.blockData == null) {
            // Created on the first load and reused afterwards, so each fetch replaces the previous
            // block.
            this.blockData = new byte[this.blockSize];
        }
        try {
            // A -1 from the advancer is treated as a failed load; otherwise blockAt is called
            // again to get the disk block that readBlock fills.
            boolean loaded = this.advancer.blockAt(blockNumber) != -1 && this.control.readBlock(this.advancer.blockAt(blockNumber), this.blockData);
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
