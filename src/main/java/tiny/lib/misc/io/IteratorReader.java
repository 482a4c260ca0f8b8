/*
 * Presents the strings from an iterator as one continuous character stream. current is the string
 * being read, offset is the next index in it and length is its size. When offset reaches length,
 * advance pulls the next string, and a null string counts as empty. close drops the iterator,
 * after which every read or ready call throws IOException.
 */
package tiny.lib.misc.io;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

public class IteratorReader extends Reader
{
    @Nullable
    private Iterator<String> iterator;

    @Nullable
    private String current;

    private int offset;
    private int length;

    public IteratorReader(Iterator<String> iterator)
    {
        this.iterator = iterator;
    }

    private static void checkBounds(int arraySize, int offset, int count)
    {
        // OR-ing offset and count is negative if either is negative. Comparing arraySize - offset
        // with count avoids overflowing offset + count. Example: size 10, offset 8, count 3 gives
        // 2 < 3, so it throws.
        if ((offset | count) < 0 || offset > arraySize || arraySize - offset < count)
        {
            throw new IndexOutOfBoundsException(String.format(
                    "Array out of bound: %d, %d, %d",
                    arraySize,
                    offset,
                    count));
        }
    }

    @Override
    public void close()
    {
        iterator = null;
    }

    private boolean isClosed()
    {
        return iterator == null;
    }

    private void ensureOpen() throws IOException
    {
        if (isClosed())
        {
            throw new IOException("IteratorReader is closed");
        }
    }

    private boolean advance()
    {
        if (iterator == null) return false;

        // Each new string is read from its start.
        offset = 0;

        if (iterator.hasNext())
        {
            current = iterator.next();
            length = current != null
                    ? current.length()
                    : 0;
            return true;
        }
        else
        {
            current = null;
            length = 0;
            return false;
        }
    }

    @Override
    public int read() throws IOException
    {
        synchronized (lock)
        {
            ensureOpen();

            // Loops so empty and null strings are skipped. For the strings "" then "ab", the first
            // advance sets length 0, so the loop advances again.
            while (offset >= length)
            {
                if (!advance())
                {
                    return -1;
                }
            }

            // current is non-null here, because length is above zero only when current was
            // non-null.
            return current.charAt(offset++);
        }
    }

    @Override
    public int read(@NonNull char[] cBufs, int offset, int count) throws IOException
    {
        synchronized (lock)
        {
            ensureOpen();

            checkBounds(cBufs.length, offset, count);
            if (count == 0)
            {
                return 0;
            }

            while (this.offset >= length)
            {
                if (!advance())
                {
                    return -1;
                }
            }

            int end;
            // A single call never spans two strings; it stops at the end of current. Example:
            // current "hello", offset 3, count 10 gives end 5, copies 2 chars and returns 2.
            if (this.offset + count > length)
            {
                end = length;
            }
            else
            {
                end = this.offset + count;
            }

            current.getChars(this.offset, end, cBufs, offset);

            int getCount = end - this.offset;
            this.offset = end;
            return getCount;
        }
    }

    @Override
    public boolean ready() throws IOException
    {
        synchronized (lock)
        {
            ensureOpen();
            // Reports true whenever open, without checking whether any characters remain.
            return true;
        }
    }

    @Override
    public boolean markSupported()
    {
        return false;
    }
}
