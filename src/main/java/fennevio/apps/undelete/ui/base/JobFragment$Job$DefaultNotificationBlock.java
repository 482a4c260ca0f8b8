/*
 * Default notification block that each Job passes to PersistentNotification unless its init block
 * sets another: a shared lambda whose generic invoke casts to PersistentNotification and returns
 * Unit.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class JobFragment$Job$DefaultNotificationBlock extends Lambda implements Function1 {
    public static final JobFragment$Job$DefaultNotificationBlock INSTANCE = new JobFragment$Job$DefaultNotificationBlock();

    @Override
    public Object invoke(Object builder) {
        this.invoke((PersistentNotification) builder);
        return Unit.INSTANCE;
    }

    JobFragment$Job$DefaultNotificationBlock() {
        super(1);
    }

    public final void invoke(PersistentNotification $receiver) {
        // Leaves the builder exactly as PersistentNotification set it up.
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
    }
}
