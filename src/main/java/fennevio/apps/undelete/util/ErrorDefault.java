package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Default error-code callback. It unboxes the integer and ignores it, so a non-numeric argument
 * throws ClassCastException.
 */
final class ErrorDefault extends Lambda implements Function1 {
    public static final ErrorDefault INSTANCE;

    @Override
    public Object invoke(Object p1) {
        noOp(((Number) p1).intValue());
        return Unit.INSTANCE;
    }

    ErrorDefault() {
        super(1);
    }

    public final void noOp(int p1) {
    }

    static {
        INSTANCE = new ErrorDefault();
    }
}
