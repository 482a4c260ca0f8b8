/*
 * Default error handler that every Job starts with: a shared lambda whose generic invoke casts its
 * argument to Exception, passes it to the typed invoke and returns Unit.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class JobFragment$Job$DefaultErrorHandler extends Lambda implements Function1 {
    public static final JobFragment$Job$DefaultErrorHandler INSTANCE = new JobFragment$Job$DefaultErrorHandler();

    @Override
    public Object invoke(Object error) {
        this.invoke((Exception) error);
        return Unit.INSTANCE;
    }

    JobFragment$Job$DefaultErrorHandler() {
        super(1);
    }

    public final void invoke(Exception it) {
        // Throws on a null error and otherwise does nothing.
        Intrinsics.checkParameterIsNotNull(it, "it");
    }
}
