/*
 * Stand-in host: Robolectric shadow for android.net.LocalSocket over JDK Unix-domain sockets
 * (see ShadowLocalServerSocket for the names).
 */
package fennevio.apps.image.recovery.shadows;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private SocketChannel channel;
    private InputStream input;
    private OutputStream output;
    private boolean closed;

    @Implementation
    protected void __constructor__() {
    }

    /**
     * The socket type is ignored here, unlike Android, which uses it to choose stream, datagram or
     * seqpacket; this stub always connects a Unix-domain stream channel.
     */
    @Implementation
    protected void __constructor__(int sockType) {
    }

    void attach(SocketChannel channel) {
        this.channel = channel;
        // reads and writes may run at once on different threads: no shared lock
        input = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return len == 0 ? 0 : channel.read(ByteBuffer.wrap(b, off, len));
            }
        };
        output = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                while (buffer.hasRemaining()) {
                    channel.write(buffer);
                }
            }
        };
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        SocketChannel c = SocketChannel.open(StandardProtocolFamily.UNIX);
        try {
            c.connect(ShadowLocalServerSocket.addressOf(endpoint.getName()));
        } catch (IOException e) {
            c.close();
            throw e;
        }
        attach(c);
    }

    /**
     * The timeout is ignored and the call blocks like the plain connect, unlike Android, where
     * this overload throws UnsupportedOperationException.
     */
    @Implementation
    protected void connect(LocalSocketAddress endpoint, int timeout) throws IOException {
        connect(endpoint);
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        if (input == null) throw new IOException("socket not connected");
        return input;
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        if (output == null) throw new IOException("socket not connected");
        return output;
    }

    @Implementation
    protected boolean isConnected() {
        return channel != null && channel.isConnected();
    }

    @Implementation
    protected boolean isBound() {
        return channel != null;
    }

    @Implementation
    protected boolean isClosed() {
        return closed;
    }

    @Implementation
    protected void shutdownInput() throws IOException {
        if (channel != null) channel.shutdownInput();
    }

    @Implementation
    protected void shutdownOutput() throws IOException {
        if (channel != null) channel.shutdownOutput();
    }

    @Implementation
    protected void close() throws IOException {
        closed = true;
        if (channel != null) channel.close();
    }
}
