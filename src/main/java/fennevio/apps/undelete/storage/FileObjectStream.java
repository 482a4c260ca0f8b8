/*
 * Reads a window of a local file through a RandomAccessFile. Every read is shifted by a fixed
 * start offset, and the window length is stored as the stream size.
 */
package fennevio.apps.undelete.storage;

import fennevio.apps.undelete.storage.io.FileDataStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

class FileObjectStream extends FileDataStream
{

    private RandomAccessFile randomAccess;

    /**
     * Start of the window within the file, added to every position: offset 100 and position 20
     * read file byte 120.
     */
    private Long offset;

    public FileObjectStream(File input, Long offset, Long contentLength)
    {
        try
        {
            randomAccess = new RandomAccessFile(input, "r");
        }
        catch (FileNotFoundException e)
        {
            // randomAccess stays null; reads then throw
        }

        size = contentLength;
        this.offset = offset;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException
    {
        if (randomAccess == null)
            throw new IOException("raf=null!");

        // Seeks before each read, so reads at any position can be mixed with sequential ones.
        randomAccess.seek(this.offset + position);
        int read = randomAccess.read(buffer, offset, size);

        bytesRead += read;

        return read;
    }

    @Override
    public int read() throws IOException
    {
        if (randomAccess == null)
            throw new IOException("raf=null!");

        // Seeks to the stream's current position, then advances that position by one.
        randomAccess.seek(offset + streamPosition++);

        bytesRead += 1;

        return randomAccess.read();
    }

    @Override
    public void close() throws IOException
    {
        if (randomAccess != null)
            randomAccess.close();
        super.close();
    }
}
