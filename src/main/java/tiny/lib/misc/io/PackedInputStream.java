/*
 * Abstract byte stream over data stored in fixed-size chunks, which subclasses supply through
 * readChunk. pointer holds the absolute read position, and readBlocks splits each request into
 * reads within single chunks. extractTo reads this stream through a ZipInputStream, writes the
 * first entry's bytes to a file and then closes this stream. Subclasses must set chunkSize and
 * dataSize before any read; mark and reset do nothing or throw.
 */
package tiny.lib.misc.io;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

import tiny.lib.log.Log2;

public abstract class PackedInputStream extends InputStream
{
    /**
     * Tries System.nanoTime names until one does not exist, without creating that file. If that
     * throws, it falls back to createTempFile, which does create the file, and then to a fixed
     * name. It returns null only if even the fixed name throws.
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    public static File getTempFile(File tmpDir)
    {
        File file;

        try
        {
            do
            {
                String filename = Long.toString(System.nanoTime());
                file = new File(tmpDir, filename);
            }
            while (file.exists());
        }
        catch (Exception e)
        {
            try
            {
                file = File.createTempFile("lib", ".so", tmpDir);
            }
            catch (Exception e1)
            {
                try
                {
                    file = new File(tmpDir, "libnative_tmp.so");
                }
                catch (Exception e2)
                {
                    Log2.error("Assertion wtf");
                    file = null;
                }
            }
        }

        return file;
    }

    /**
     * Size of each chunk and of the copy buffer in extractTo; it must be positive, since
     * readBlocks divides by it.
     */
    protected int chunkSize;

    /**
     * Total byte count; the single-byte read returns -1 once pointer reaches it.
     */
    protected int dataSize;

    private int pointer = 0;

    public int getDataSize()
    {
        return dataSize;
    }

    public boolean extractTo(@NonNull File destination)
    {
        InputStream iStream = null;
        OutputStream oStream = null;
        ZipInputStream zStream = null;
        boolean result = false;

        try
        {
            // Restarts at byte 0, so extraction reads the whole stream even after earlier reads.
            pointer = 0;
            iStream = this;
            zStream = new ZipInputStream(iStream);
            oStream = new FileOutputStream(destination);
            // Only the first zip entry is written; an archive with no entries counts as an error
            // and returns false.
            if (zStream.getNextEntry() == null)
            {
                throw new Exception("Zip stream error");
            }

            for (byte[] buffer = new byte[chunkSize];;)
            {
                int size = zStream.read(buffer);
                // ZipInputStream returns -1 at the end of the entry; a result of 0 also ends the
                // copy.
                if (size <= 0) break;
                oStream.write(buffer, 0, size);
            }

            if (destination == null || !destination.exists())
            {
                throw new Exception("File not found");
            }

            result = true;
        }
        catch (Exception e)
        {
            Log2.error("Error unpacking ib stream", e);
        }
        finally
        {
            if (iStream != null)
            {
                try
                {
                    // iStream is this stream. Closing zStream later also closes this stream
                    // through ZipInputStream.
                    close();
                }
                catch (Exception e)
                {
                    Log2.error("Error unpacking ib stream", e);
                }
            }

            if (oStream != null)
            {
                try
                {
                    oStream.close();
                }
                catch (Exception e)
                {
                    Log2.error("Error unpacking ib stream", e);
                }
            }

            if (zStream != null)
            {
                try
                {
                    zStream.close();
                }
                catch (Exception e)
                {
                    Log2.error("Error unpacking ib stream", e);
                }
            }
        }

        return result;
    }

    /**
     * Turns the absolute pointer into a chunk number and a position within it. Example: chunkSize
     * 4096, pointer 5000 gives block 1, position 904. The first readChunk asks for min(3192,
     * length) bytes, and later chunks start at 0. It stops when readChunk returns 0 and returns
     * the total copied. dataSize is not checked here.
     */
    protected int readBlocks(byte[] dest, int pointer, int length, int offset)
    {
        int sum = 0;

        int blockNo = pointer / chunkSize;
        int blockPos = pointer - blockNo * chunkSize;

        while (sum < length)
        {
            // The destination index advances by the bytes already copied, so the chunks land one
            // after another.
            int l = readChunk(
                    blockNo++,
                    dest,
                    blockPos,
                    (chunkSize - blockPos > length - sum) ? length - sum : chunkSize - blockPos,
                    sum + offset);

            if (l == 0)
            {
                break;
            }

            blockPos = 0;

            sum += l;
        }

        return sum;
    }

    @Override
    public int read()
    {
        if (pointer + 1 > dataSize) return -1;

        byte[] buffer = new byte[1];
        readBlocks(buffer, pointer++, 1, 0);
        // Masking maps the signed byte to 0..255, so a stored 0xFF is not mistaken for the -1 end
        // of stream.
        return buffer[0] & 0xFF;
    }

    @Override
    public void close() throws IOException
    {
        super.close();
    }

    @Override
    public int read(@NonNull byte[] dest)
    {
        return read(dest, 0, dest.length);
    }

    @Override
    public int read(@NonNull byte[] dest, int offset, int length)
    {
        int i = readBlocks(dest, pointer, length, offset);
        // A zero count for a positive length means end of data; a length of 0 returns 0 as
        // InputStream requires.
        if (i == 0 && length > 0) return -1;
        pointer += i;
        return i;
    }

    @Override
    public void reset() throws IOException
    {
        throw new IOException("Unsupported operation");
    }

    @Override
    public long skip(long byteCount)
    {
        // Moves the position without reading, and later reads start there.
        pointer += byteCount;
        return byteCount;
    }

    /**
     * A subclass copies up to length bytes of chunk blockNumber, starting at blockPos, into dest
     * at offset. It returns the count copied, and 0 ends readBlocks.
     */
    protected abstract int readChunk(int blockNumber, byte[] dest, int blockPos, int length, int offset);

    @Override
    public boolean markSupported()
    {
        return false;
    }

    @Override
    public int available()
    {
        return 0;
    }

    @Override
    public void mark(int readLimit) { }
}
