/*
 * Stand-in host: Robolectric shadow for android.net.LocalServerSocket over JDK Unix-domain
 * sockets. Android's abstract-namespace name becomes a socket file <tmp>/rtsock-<pid>/<name>: the service runs in the
 * test's own process, so builds running at the same time don't meet.
 */
package fennevio.apps.image.recovery.shadows;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    private ServerSocketChannel channel;
    private Path path;
    private String name;

    /** The socket file standing for the abstract-namespace name. */
    static UnixDomainSocketAddress addressOf(String name) throws IOException {
        Path dir = Paths.get(System.getProperty("java.io.tmpdir"), "rtsock-" + ProcessHandle.current().pid());
        Files.createDirectories(dir);
        return UnixDomainSocketAddress.of(dir.resolve(name));
    }

    @Implementation
    protected void __constructor__(String name) throws IOException {
        this.name = name;
        UnixDomainSocketAddress address = addressOf(name);
        path = address.getPath();
        Files.deleteIfExists(path);
        channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        channel.bind(address);
    }

    @Implementation
    protected LocalSocketAddress getLocalSocketAddress() {
        return new LocalSocketAddress(name);
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        LocalSocket socket = new LocalSocket();
        ((ShadowLocalSocket) Shadow.extract(socket)).attach(channel.accept());
        return socket;
    }

    @Implementation
    protected void close() throws IOException {
        channel.close();
        Files.deleteIfExists(path);
    }
}
