package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds scan callbacks. Each one starts as a shared no-op default, so a callback that was never
 * set does nothing when invoked.
 */
public class ScanCallbacks {
    private Function0<Unit> onFinish = (Function0) FinishDefault.INSTANCE;
    public final Function0<Unit> getOnFinish() { return this.onFinish; }

    private Function0<Unit> onError = (Function0) ErrorDefault.INSTANCE;
    public final Function0<Unit> getOnError() { return this.onError; }

    private Function1<? super Integer, Unit> onProgress = (Function1) ProgressDefault.INSTANCE;
    public final Function1<Integer, Unit> getOnProgress() { return (Function1<Integer, Unit>) this.onProgress; }

    public final void setOnError(Function0<Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        onError = block;
    }

    public final void setOnProgress(Function1<? super Integer, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        this.onProgress = block;
    }

    public final void setOnFinish(Function0<Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        this.onFinish = block;
    }
}
