package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Default error-code callback for FileCallbacks. It unboxes the value and ignores it, and a
 * non-numeric argument throws.
 */
final class FileErrorDefault extends Lambda implements Function1 {
    public static final FileErrorDefault INSTANCE;

    @Override
    public Object invoke(Object p1) {
        onProgress(((Number) p1).intValue());
        return Unit.INSTANCE;
    }

    FileErrorDefault() {
        super(1);
    }

    public final void onProgress(int p1) {
    }

    static {
        INSTANCE = new FileErrorDefault();
    }
}
