package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.google.api.services.drive.model.File;

/**
 * Callbacks for Drive operations: start, each resulting Drive File, and an error code. The
 * defaults are shared no-ops, so unset callbacks are ignored and the getters return a usable
 * callback.
 */
public class FileCallbacks {
    private Function0<Unit> onStart;
    private Function1<? super File, Unit> onFile;
    private Function1<? super Integer, Unit> onError;

    public FileCallbacks() {
        this.onStart = (Function0) FileStartDefault.INSTANCE;
        this.onFile = (Function1) FileConsumerDefault.INSTANCE;
        this.onError = (Function1) FileErrorDefault.INSTANCE;
    }

    public final Function0<Unit> getOnStart() {
        return this.onStart;
    }

    public final Function1<File, Unit> getOnFile() {
        return (Function1<File, Unit>) this.onFile;
    }

    public final Function1<Integer, Unit> getOnError() {
        return (Function1<Integer, Unit>) this.onError;
    }

    public final void setOnFile(Function1<? super File, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        onFile = block;
    }

    public final void setOnError(Function1<? super Integer, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        onError = block;
    }

    public final void setOnStart(Function0<Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        onStart = block;
    }
}
