package fennevio.apps.undelete.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default supplier for DownloadRequest. It always returns a null stream.
 */
final class NullDownloadStream extends Lambda implements Function0 {
    public static final NullDownloadStream INSTANCE;

    @Override
    public Object invoke() {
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
