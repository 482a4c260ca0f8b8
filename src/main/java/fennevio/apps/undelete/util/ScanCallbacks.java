package fennevio.apps.undelete.util;

import c.s;
import c.e.a.a_2;
import c.e.a.b_2;
import c.e.b.l;

/**
 * Holds scan callbacks. Each one starts as a shared no-op default, so a callback that was never
 * set does nothing when invoked.
 */
public class ScanCallbacks {
    private a_2<s> onFinish = (a_2) FinishDefault.INSTANCE;
    public final a_2<s> getOnFinish() { return this.onFinish; }

    private a_2<s> onError = (a_2) ErrorDefault.INSTANCE;
    public final a_2<s> getOnError() { return this.onError; }

    private b_2<? super Integer, s> onProgress = (b_2) ProgressDefault.INSTANCE;
    public final b_2<Integer, s> getOnProgress() { return (b_2<Integer, s>) this.onProgress; }

    public final void setOnError(a_2<s> block) {
        l.b(block, "block");
        onError = block;
    }

    public final void setOnProgress(b_2<? super Integer, s> block) {
        l.b(block, "block");
        this.onProgress = block;
    }

    public final void setOnFinish(a_2<s> block) {
        l.b(block, "block");
        this.onFinish = block;
    }
}
