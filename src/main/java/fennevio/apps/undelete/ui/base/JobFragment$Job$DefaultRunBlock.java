/*
 * Shared no-op lambda that each Job starts with as runBlock; unless init replaces it through
 * setRunBlock, the run step in launchJob returns at once.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class JobFragment$Job$DefaultRunBlock extends Lambda implements Function0 {
    public static final JobFragment$Job$DefaultRunBlock INSTANCE = new JobFragment$Job$DefaultRunBlock();

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }

    JobFragment$Job$DefaultRunBlock() {
        super(0);
    }
}
