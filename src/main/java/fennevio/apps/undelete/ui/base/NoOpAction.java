/*
 * Shared do-nothing action, passed as the completion handler when subscribing to rewarded-ad
 * updates, so completion of the stream triggers nothing.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda<Unit> implements Function0<Unit> {
    public static final NoOpAction INSTANCE = new NoOpAction();

    public final void doNothing() {
    }

    NoOpAction() {
        super(0);
    }

    @Override
    public Unit invoke() {
        doNothing();
        return Unit.INSTANCE;
    }
}
