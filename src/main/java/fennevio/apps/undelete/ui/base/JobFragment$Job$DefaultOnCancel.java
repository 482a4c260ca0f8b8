/*
 * Shared no-op lambda that each Job starts with as onCancel; setState queues it on the executor
 * when the job becomes Cancelled, and it only returns Unit.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class JobFragment$Job$DefaultOnCancel extends Lambda implements Function0 {
    public static final JobFragment$Job$DefaultOnCancel INSTANCE = new JobFragment$Job$DefaultOnCancel();

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }

    JobFragment$Job$DefaultOnCancel() {
        super(0);
    }
}
