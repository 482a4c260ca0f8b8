/*
 * Lazy initializer for the fragment's preferences: asks the Injekt registry for the
 * IAppPreferences instance, using an anonymous FullTypeReference subclass so that the generic type
 * survives erasure and can be looked up.
 */
package fennevio.apps.undelete.ui.base;

import fennevio.apps.undelete.util.IAppPreferences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class JobFragment$PrefsLazy extends Lambda implements Function0 {
    public static final JobFragment$PrefsLazy INSTANCE = new JobFragment$PrefsLazy();

    @Override
    public final Object invoke() {
        return uy.kohesive.injekt.InjektKt.getInjekt().getInstance(((uy.kohesive.injekt.api.TypeReference) (uy.kohesive.injekt.api.FullTypeReference) new uy.kohesive.injekt.api.FullTypeReference<IAppPreferences>() {
        }).getType());
    }

    public JobFragment$PrefsLazy() {
        super(0);
    }
}
