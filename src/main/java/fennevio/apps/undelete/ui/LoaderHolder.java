package fennevio.apps.undelete.ui;

import c.e.b.m;

import app.di.core.h;

import fennevio.apps.undelete.ui.items.BaseFileObjectLoader;

/**
 * Supplies the shared BaseFileObjectLoader for the lazy loader property.
 */
public final class LoaderHolder extends m implements c.e.a.a_2 {
    @Override
    public final Object f_() {
        // The empty anonymous subclass keeps the generic type at runtime for the lookup.
        return f.a.a.a_2.a().a( ( (h) ( new f.a.a.a.a_2<BaseFileObjectLoader>() {} ) ).a() );
    }


    public static final LoaderHolder INSTANCE = new LoaderHolder();

    public LoaderHolder() {
        super( 0);
    }
}
