package fennevio.apps.undelete.util;

import c.s;
import c.e.a.a_2;
import c.e.a.b_2;
import c.e.b.l;

import com.google.api.services.drive.model.File;

/**
 * Callbacks for Drive operations: finish, each resulting Drive File, and an integer code. The
 * defaults are shared no-ops, so unset callbacks are ignored and the getters return a usable
 * callback.
 */
public class FileCallbacks {
    private a_2<s> onFinish;
    private b_2<? super File, s> onFile;
    private b_2<? super Integer, s> onProgress;

    public FileCallbacks() {
        this.onFinish = (a_2) FileFinishDefault.INSTANCE;
        this.onFile = (b_2) FileConsumerDefault.INSTANCE;
        this.onProgress = (b_2) FileProgressDefault.INSTANCE;
    }

    public final a_2<s> getOnFinish() {
        return this.onFinish;
    }

    public final b_2<File, s> getOnFile() {
        return (b_2<File, s>) this.onFile;
    }

    public final b_2<Integer, s> getOnProgress() {
        return (b_2<Integer, s>) this.onProgress;
    }

    public final void setOnFile(b_2<? super File, s> block) {
        l.b(block, "block");
        onFile = block;
    }

    public final void setOnProgress(b_2<? super Integer, s> block) {
        l.b(block, "block");
        onProgress = block;
    }

    public final void setOnFinish(a_2<s> block) {
        l.b(block, "block");
        onFinish = block;
    }
}
