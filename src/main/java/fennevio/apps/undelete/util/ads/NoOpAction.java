/*
 * Completion callback that does nothing; AdsPresenterManager.init passes it with
 * IgnoreErrorAction, so its subscription has no visible outcome.
 */
package fennevio.apps.undelete.util.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction
        extends Lambda
        implements Function0
{
    public static final NoOpAction  INSTANCE = new NoOpAction();

    public final void run()
    {
    }

    NoOpAction()
    {
        super(0);
    }

    @Override
    public Object invoke()
    {
        run();
        return Unit.INSTANCE;
    }
}
