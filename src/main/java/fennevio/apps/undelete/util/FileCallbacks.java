package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.google.api.services.drive.model.File;

/**
 * Callbacks for Drive operations: finish, each resulting Drive File, and an integer code. The
 * defaults are shared no-ops, so unset callbacks are ignored and the getters return a usable
 * callback.
 */
public class FileCallbacks {
    private Function0<Unit> onFinish;
    private Function1<? super File, Unit> onFile;
    private Function1<? super Integer, Unit> onProgress;

    public FileCallbacks() {
        this.onFinish = (Function0) FileFinishDefault.INSTANCE;
        this.onFile = (Function1) FileConsumerDefault.INSTANCE;
        this.onProgress = (Function1) FileProgressDefault.INSTANCE;
    }

    public final Function0<Unit> getOnFinish() {
        return this.onFinish;
    }

    public final Function1<File, Unit> getOnFile() {
        return (Function1<File, Unit>) this.onFile;
    }

    public final Function1<Integer, Unit> getOnProgress() {
        return (Function1<Integer, Unit>) this.onProgress;
    }

    public final void setOnFile(Function1<? super File, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        onFile = block;
    }

    public final void setOnProgress(Function1<? super Integer, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        onProgress = block;
    }

    public final void setOnFinish(Function0<Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        onFinish = block;
    }
}
