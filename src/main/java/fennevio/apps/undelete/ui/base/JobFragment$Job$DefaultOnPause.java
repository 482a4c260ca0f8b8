/*
 * Shared no-op lambda that each Job starts with as onPause; setState queues it on the executor on
 * a change to Paused, and it only returns Unit.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class JobFragment$Job$DefaultOnPause extends Lambda implements Function0 {
    public static final JobFragment$Job$DefaultOnPause INSTANCE = new JobFragment$Job$DefaultOnPause();

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }

    JobFragment$Job$DefaultOnPause() {
        super(0);
    }
}
