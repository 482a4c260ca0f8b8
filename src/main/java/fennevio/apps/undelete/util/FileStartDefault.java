package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default start callback for FileCallbacks that does nothing. One stateless instance is shared.
 */
final class FileStartDefault extends Lambda implements Function0 {
    public static final FileStartDefault INSTANCE;

    @Override
    public Object invoke() {
        noOp();
        return Unit.INSTANCE;
    }

    FileStartDefault() {
        super(0);
    }

    public final void noOp() {
    }

    static {
        INSTANCE = new FileStartDefault();
    }
}
