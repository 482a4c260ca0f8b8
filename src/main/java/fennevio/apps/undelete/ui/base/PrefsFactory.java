/*
 * Supplies IAppPreferences from the Injekt registry when the activity's lazy prefs is first read,
 * looking it up by the full generic type captured in an anonymous FullTypeReference.
 */
package fennevio.apps.undelete.ui.base;

import fennevio.apps.undelete.util.IAppPreferences;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PrefsFactory extends Lambda<IAppPreferences> implements Function0<IAppPreferences> {
    public static final PrefsFactory INSTANCE = new PrefsFactory();

    @Override
    public final IAppPreferences invoke() {
        Object object = uy.kohesive.injekt.InjektKt.getInjekt().getInstance(((uy.kohesive.injekt.api.TypeReference) new uy.kohesive.injekt.api.FullTypeReference<IAppPreferences>() {
        }).getType());
        return (IAppPreferences) object;
    }

    public PrefsFactory() {
        super(0);
    }
}
