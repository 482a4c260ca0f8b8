/*
 * Default configureAction that every PersistentNotificationBuilder starts with; applyConfigs and
 * refresh run it on a builder.
 */
package fennevio.apps.undelete.ui.base;

import android.support.v4.app.NotificationCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NoOpBuilderAction extends Lambda implements Function1 {
    public static final NoOpBuilderAction INSTANCE = new NoOpBuilderAction();
    
    /**
     * Throws if the builder is null and otherwise changes nothing.
     */
    public final void onConfigure(NotificationCompat.Builder $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
    }
    

    @Override
    public Object invoke(Object o) {
        // Returns Unit so it satisfies the Function1 contract.
        onConfigure((NotificationCompat.Builder) o);
        return Unit.INSTANCE;
    }
    NoOpBuilderAction() {
        super(1);
    }
}
