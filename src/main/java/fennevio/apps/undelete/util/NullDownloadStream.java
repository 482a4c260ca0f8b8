package fennevio.apps.undelete.util;

import c.e.a.a_2;
import c.e.b.m;

/**
 * Default supplier for DownloadRequest. It always returns a null stream.
 */
final class NullDownloadStream extends m implements a_2 {
    public static final NullDownloadStream INSTANCE;

    @Override
    public Object f_() {
        return nullStream();
    }

    NullDownloadStream() {
        super(0);
    }

    public final Void nullStream() {
        return null;
    }

    static {
        INSTANCE = new NullDownloadStream();
    }
}
