/*
 * Each invoke builds a new FileListAdapterFactory whose create method wraps the given list adapter
 * in a FileListAdapterWrapper with view type 40 and paging off. A null context or adapter fails
 * the Kotlin null checks before any wrapping happens. When the factory is built, it hands the
 * captured scope to a PrefsLazyInitializer inside a Kotlin Lazy, so the scope is queried only when
 * that lazy value is first read.
 */
package fennevio.apps.image.recovery.di;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import app.di.core.Scope;

import fennevio.apps.undelete.ui.base.BaseViewHolder;
import fennevio.apps.undelete.ui.base.FileListAdapterFactory;
import fennevio.apps.undelete.ui.fragments.FileListFragment;
import fennevio.apps.undelete.util.ads.provider.view.ObserverAdapter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

final class AdapterFactoryProvider extends Lambda implements Function0
{
  final Scope scope;

  public final FileListAdapterFactory create()
  {
    return (FileListAdapterFactory) (new FileListAdapterFactory()
    {
      // Reflection metadata for the lazily resolved "prefs" property.
      private final KProperty[] propertyDelegates;
      private final Lazy prefsLazy;

      @Override
      public ObserverAdapter<BaseViewHolder, FileListFragment.FileListAdapter> create(Context context, FileListFragment.FileListAdapter adapter)
      {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(adapter, "adapter");
        // The same adapter is passed twice: it is kept as the wrapper's own field, and it is the
        // user adapter given to the superclass, which every delegated call goes through.
        return (ObserverAdapter) (new FileListAdapterWrapper(adapter, (RecyclerView.Adapter) adapter, 40, false));
      }

      {
        KProperty[] delegates = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(getClass()), "prefs", "getPrefs()Lfahrbot/apps/undelete/util/IAppPreferences;"))};
        propertyDelegates = delegates;
      }

      {
        this.prefsLazy = LazyKt.lazy((Function0) (new PrefsLazyInitializer(scope)));
      }
    });
  }

  @Override
  public Object invoke()
  {
    return this.create();
  }

  /**
   * configure builds this with the scope it is configuring, so the lazy prefs lookup queries that
   * same scope.
   */
  AdapterFactoryProvider(Scope scope)
  {
    super(0);
    this.scope = scope;
  }
}
