/*
 * Shared no-op lambda that each Job starts with as onFinish; launchJob calls it on the worker
 * after the final state is set, and it only returns Unit.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class JobFragment$Job$DefaultOnFinish extends Lambda implements Function0 {
    public static final JobFragment$Job$DefaultOnFinish INSTANCE = new JobFragment$Job$DefaultOnFinish();

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }

    JobFragment$Job$DefaultOnFinish() {
        super(0);
    }
}
