package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default start callback for FileCallbacks that does nothing. One stateless instance is shared.
 */
final class FileFinishDefault extends Lambda implements Function0 {
    public static final FileFinishDefault INSTANCE;

    @Override
    public Object invoke() {
        noOp();
        return Unit.INSTANCE;
    }

    FileFinishDefault() {
        super(0);
    }

    public final void noOp() {
    }

    static {
        INSTANCE = new FileFinishDefault();
    }
}
