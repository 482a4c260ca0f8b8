package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds upload callbacks: start, finish, and error with its code. Each one starts as a shared no-op
 * default, so a callback that was never set does nothing when invoked.
 */
public class SyncCallbacks {
    private Function0<Unit> onStart = (Function0) StartDefault.INSTANCE;
    public final Function0<Unit> getOnStart() { return this.onStart; }

    private Function0<Unit> onFinish = (Function0) FinishDefault.INSTANCE;
    public final Function0<Unit> getOnFinish() { return this.onFinish; }

    private Function1<? super Integer, Unit> onError = (Function1) ErrorDefault.INSTANCE;
    public final Function1<Integer, Unit> getOnError() { return (Function1<Integer, Unit>) this.onError; }

    public final void setOnFinish(Function0<Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        onFinish = block;
    }

    public final void setOnError(Function1<? super Integer, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        this.onError = block;
    }

    public final void setOnStart(Function0<Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        this.onStart = block;
    }
}
