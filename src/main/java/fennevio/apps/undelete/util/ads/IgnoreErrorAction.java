/*
 * Error callback used by AdsPresenterManager.init; the throwable is discarded, so nothing is
 * logged or rethrown. Per-presenter init errors are logged separately inside forEachPresenter.
 */
package fennevio.apps.undelete.util.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IgnoreErrorAction
        extends Lambda
        implements Function1
{
    public static final IgnoreErrorAction  INSTANCE = new IgnoreErrorAction();

    // errors are deliberately ignored
    public final void invoke(Throwable throwable) {
    }

    IgnoreErrorAction()
    {
        super(1);
    }

    @Override
    public Object invoke(Object obj)
    {
        invoke((Throwable)obj);
        return Unit.INSTANCE;
    }
}
