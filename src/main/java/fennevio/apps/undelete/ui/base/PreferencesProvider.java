package fennevio.apps.undelete.ui.base;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Initializer for PurchaseStateListener's lazy settings; the result is cast to AppSettings there.
 */
public final class PreferencesProvider extends Lambda implements Function0 {
    public static final PreferencesProvider INSTANCE = new PreferencesProvider();

    @Override
    public final Object invoke() {
        return f.a.a.a_2.a().a(((f.a.a.a.h) new PreferencesTypeToken()).a());
    }
    public PreferencesProvider() {
        super(0);
    }
}
