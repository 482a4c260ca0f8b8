/*
 * Shared no-op lambda that each Job starts with as onResume; setState queues it when a Paused job
 * returns to Running, and it only returns Unit.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class JobFragment$Job$DefaultOnResume extends Lambda implements Function0 {
    public static final JobFragment$Job$DefaultOnResume INSTANCE = new JobFragment$Job$DefaultOnResume();

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }

    JobFragment$Job$DefaultOnResume() {
        super(0);
    }
}
