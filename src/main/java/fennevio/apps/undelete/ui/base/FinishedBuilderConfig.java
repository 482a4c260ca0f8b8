/*
 * Default finished-state config that PersistentNotification holds until setFinishedConfig replaces
 * it; applyConfigs runs it on the finished builder.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class FinishedBuilderConfig extends Lambda implements Function1 {
    public static final FinishedBuilderConfig INSTANCE = new FinishedBuilderConfig();

    /**
     * Throws if the builder is null and otherwise leaves it unchanged.
     */
    public final void onConfigure(PersistentNotification.PersistentNotificationBuilder $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
    }

    @Override
    public Object invoke(Object o) {
        onConfigure((PersistentNotification.PersistentNotificationBuilder) o);
        return Unit.INSTANCE;
    }

    FinishedBuilderConfig() {
        super(1);
    }
}
