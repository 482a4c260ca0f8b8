/*
 * Default onFile callback that ignores the Drive File it receives. FileCallbacks starts with this
 * shared instance, and a null argument still fails its parameter check.
 */
package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.google.api.services.drive.model.File;

final class FileConsumerDefault extends Lambda implements Function1 {
    public static final FileConsumerDefault INSTANCE;

    @Override
    public Object invoke(Object p1) {
        onFile((File) p1);
        return Unit.INSTANCE;
    }

    FileConsumerDefault() {
        super(1);
    }

    public final void onFile(File it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
    }

    static {
        INSTANCE = new FileConsumerDefault();
    }
}
