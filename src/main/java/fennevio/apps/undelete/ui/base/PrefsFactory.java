package fennevio.apps.undelete.ui.base;

import fennevio.apps.undelete.util.IAppPreferences;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Lazy initializer for the activity's preferences. LazyKt.lazy runs it once per activity, on first
 * access.
 */
public final class PrefsFactory extends Lambda implements Function0<IAppPreferences> {
    public static final PrefsFactory INSTANCE = new PrefsFactory();

    @Override
    public final IAppPreferences invoke() {
        Object object = f.a.a.a_2.a().a(((f.a.a.a.h) new f.a.a.a.a_2<IAppPreferences>() {
        }).a());
        return (IAppPreferences) object;
    }

    public PrefsFactory() {
        super(0);
    }
}
