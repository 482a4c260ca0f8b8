/*
 * A shared function object for the Kotlin Function0 type that does nothing when invoked and yields
 * Unit, usable as a default onPurchased callback.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default onPurchased action; it does nothing and returns Unit.
 */
final class NoOpPurchasedAction extends Lambda implements Function0 {
    public static final NoOpPurchasedAction INSTANCE = new NoOpPurchasedAction();

    public final void doNothing() {
    }

    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }
    NoOpPurchasedAction() {
        super(0);
    }
}
