package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default start callback that does nothing. It is stateless, so one shared instance serves every
 * SyncCallbacks.
 */
final class StartDefault extends Lambda implements Function0 {
    public static final StartDefault INSTANCE;

    @Override
    public Object invoke() {
        noOp();
        return Unit.INSTANCE;
    }

    StartDefault() {
        super(0);
    }

    public final void noOp() {
    }

    static {
        INSTANCE = new StartDefault();
    }
}
