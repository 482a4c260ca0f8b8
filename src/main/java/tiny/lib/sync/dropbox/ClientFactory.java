package tiny.lib.sync.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.IOException;

/**
 * Builds a Dropbox API client for an access token.
 */
public final class ClientFactory {

    private ClientFactory() {
    }

    /**
     * Setting tiny.sync.dropbox.url (e.g. http://host:port) sends every Dropbox host's requests to a
     * local replacement server instead.
     */
    public static DbxClientV2 createClient(String clientIdentifier, String accessToken) {
        String local = System.getProperty("tiny.sync.dropbox.url");
        if (local == null)
            return new DbxClientV2(DbxRequestConfig.newBuilder(clientIdentifier).build(), accessToken);
        return new DbxClientV2(DbxRequestConfig.newBuilder(clientIdentifier)
                .withHttpRequestor(new LocalRequestor(local)).build(), accessToken);
    }

    /** Sends each request (https://<Dropbox host>/<path>) to the same path on the local server. */
    private static final class LocalRequestor extends HttpRequestor {
        private final String base;

        LocalRequestor(String base) {
            this.base = base;
        }

        private String map(String url) {
            return base + url.substring(url.indexOf('/', url.indexOf("://") + 3));
        }

        @Override
        public Response doGet(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.doGet(map(url), headers);
        }

        @Override
        public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPost(map(url), headers);
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPut(map(url), headers);
        }
    }
}
