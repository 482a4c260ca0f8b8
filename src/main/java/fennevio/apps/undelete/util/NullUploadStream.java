/*
 * One stateless instance, created when the class initialises, is shared. invoke returns whatever
 * nullStream returns, and its Void return type allows only null.
 */
package fennevio.apps.undelete.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default supplier for UploadRequest. It always returns a null stream.
 */
final class NullUploadStream extends Lambda implements Function0 {
    public static final NullUploadStream INSTANCE;

    @Override
    public Object invoke() {
        return nullStream();
    }

    NullUploadStream() {
        super(0);
    }

    public final Void nullStream() {
        return null;
    }

    static {
        INSTANCE = new NullUploadStream();
    }
}
