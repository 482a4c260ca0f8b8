package fennevio.apps.undelete.ui.base;

import fennevio.apps.undelete.util.IAppPreferences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the IAppPreferences value for the prefs lazy delegate. It is evaluated at most once per
 * fragment.
 */
public final class JobFragment$PrefsLazy extends Lambda implements Function0 {
    public static final JobFragment$PrefsLazy INSTANCE = new JobFragment$PrefsLazy();

    @Override
    public final Object invoke() {
        return f.a.a.a_2.a().a(((f.a.a.a.h) (f.a.a.a.a_2) new f.a.a.a.a_2<IAppPreferences>() {
        }).a());
    }

    public JobFragment$PrefsLazy() {
        super(0);
    }
}
