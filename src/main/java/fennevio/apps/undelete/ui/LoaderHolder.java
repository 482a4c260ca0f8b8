/*
 * Lazy initializer that fetches the shared BaseFileObjectLoader from the Injekt registry by its
 * full generic type; INSTANCE is the single copy that FSListActivity passes to lazy.
 */
package fennevio.apps.undelete.ui;

import kotlin.jvm.internal.Lambda;

import fennevio.apps.undelete.ui.items.BaseFileObjectLoader;

public final class LoaderHolder extends Lambda implements kotlin.jvm.functions.Function0 {
    @Override
    public final Object invoke() {
        return uy.kohesive.injekt.InjektKt.getInjekt().getInstance( new uy.kohesive.injekt.api.FullTypeReference<BaseFileObjectLoader>() {}.getType() );
    }


    public static final LoaderHolder INSTANCE = new LoaderHolder();

    public LoaderHolder() {
        super( 0);
    }
}
