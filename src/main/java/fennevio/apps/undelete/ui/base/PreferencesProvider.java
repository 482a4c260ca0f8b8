/*
 * Zero-argument function that, on each call, asks the global Injekt registry for the instance
 * registered under the type that PreferencesTypeToken carries.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PreferencesProvider extends Lambda implements Function0 {
    public static final PreferencesProvider INSTANCE = new PreferencesProvider();

    @Override
    public final Object invoke() {
        // The token's generic argument carries the full type into the lookup.
        return uy.kohesive.injekt.InjektKt.getInjekt().getInstance(((uy.kohesive.injekt.api.TypeReference) new PreferencesTypeToken()).getType());
    }
    public PreferencesProvider() {
        super(0);
    }
}
