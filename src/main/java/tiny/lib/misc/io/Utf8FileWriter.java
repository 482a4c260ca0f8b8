/*
 * Buffered writer that writes text to a file as UTF-8. open builds a FileOutputStream, wraps it in
 * an OutputStreamWriter and wraps that in this buffer. It keeps references to both inner layers so
 * close can close each one itself.
 */
package tiny.lib.misc.io;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import tiny.lib.log.Log2;

public class Utf8FileWriter extends BufferedWriter
{
    public static final Charset UTF8;

    /**
     * If the charset lookup throws UnsupportedCharsetException, the platform default is used
     * instead.
     */
    static
    {
        Charset charset;
        try
        {
            charset = Charset.forName("utf8");
        }
        catch (UnsupportedCharsetException e)
        {
            Log2.verbose("Can't find UTF8 charset");
            charset = Charset.defaultCharset();
        }

        UTF8 = charset;
    }

    @Nullable
    OutputStream stream;

    @Nullable
    Writer writer;

    /**
     * A writer built here directly has no stream reference, so close only closes the writer
     * layers.
     */
    protected Utf8FileWriter(@NonNull Writer out)
    {
        super(out);
        this.writer = out;
    }

    @NonNull
    public static Utf8FileWriter open(@NonNull String path) throws FileNotFoundException
    {
        FileOutputStream fStream = new FileOutputStream(path);
        OutputStreamWriter writer = new OutputStreamWriter(fStream, UTF8);
        Utf8FileWriter self = new Utf8FileWriter(writer);
        // The stream is recorded after construction so close can release the file even if the
        // writer layers fail.
        self.stream = fStream;
        return self;
    }

    /**
     * Closes the writer and the file, then throws what the final flush failed with, so text that
     * never reached the file is not reported as written. Nulling the fields makes a second close
     * skip them.
     */
    @Override
    public void close() throws IOException
    {
        IOException flushFailure = null;
        try
        {
            super.close();
        }
        catch (IOException e)
        {
            flushFailure = e;
        }

        // The inner layers are closed even when the buffered close failed, so the file is still
        // released; their own errors are dropped in favour of the flush failure.
        if (writer != null)
        {
            try
            {
                writer.close();
            }
            catch (IOException ignore)
            { }

            writer = null;
        }

        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (IOException ignore)
            { }

            stream = null;
        }

        if (flushFailure != null)
        {
            throw flushFailure;
        }
    }
}
