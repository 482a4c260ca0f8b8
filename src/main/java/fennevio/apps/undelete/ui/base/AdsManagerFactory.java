/*
 * Supplies the AdsManager from the Injekt registry when the activity's lazy adsManager is first
 * read; the anonymous FullTypeReference subclass captures the full generic type used as the lookup
 * key.
 */
package fennevio.apps.undelete.ui.base;

import fennevio.apps.undelete.util.ads.AdsManager;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AdsManagerFactory extends Lambda<AdsManager> implements Function0<AdsManager> {
    public static final AdsManagerFactory INSTANCE = new AdsManagerFactory();

    @Override
    public final AdsManager invoke() {
        Object object = uy.kohesive.injekt.InjektKt.getInjekt().getInstance(((uy.kohesive.injekt.api.TypeReference) new uy.kohesive.injekt.api.FullTypeReference<AdsManager>() {
        }).getType());
        return (AdsManager) object;
    }

    public AdsManagerFactory() {
        super(0);
    }
}
