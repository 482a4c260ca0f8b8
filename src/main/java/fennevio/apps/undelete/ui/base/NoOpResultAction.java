/*
 * Singleton one-argument function that takes a Function0<Unit> callback and checks that it is not
 * null.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NoOpResultAction extends Lambda implements Function1 {
    public static final NoOpResultAction INSTANCE = new NoOpResultAction();
    
    /**
     * Throws on a null callback and never invokes the callback it receives.
     */
    public final void onResult(Function0<Unit> it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
    }

    @Override
    public Object invoke(Object o) {
        onResult((Function0<Unit>) o);
        return Unit.INSTANCE;
    }
    NoOpResultAction() {
        super(1);
    }
}
