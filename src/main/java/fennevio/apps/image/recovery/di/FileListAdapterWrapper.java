/*
 * Adapts a FileListFragment.FileListAdapter to ObserverAdapter by forwarding view holder creation,
 * binding and item count to the inner adapter held by the superclass. Holders are cast between
 * RecyclerView.ViewHolder and BaseViewHolder as they pass through, and resolveItemKind maps each
 * position to itself.
 */
package fennevio.apps.image.recovery.di;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import fennevio.apps.undelete.ui.base.BaseViewHolder;
import fennevio.apps.undelete.ui.fragments.FileListFragment;
import fennevio.apps.undelete.util.ads.provider.view.ObserverAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class FileListAdapterWrapper extends ObserverAdapter<BaseViewHolder, FileListFragment.FileListAdapter>
{
  final FileListFragment.FileListAdapter fileListAdapter;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    Intrinsics.checkParameterIsNotNull(parent, "parent");
    // The inner adapter creates a BaseViewHolder, which is returned as a plain
    // RecyclerView.ViewHolder; onBindViewHolder depends on this when it casts the holder back.
    BaseViewHolder holder = ((FileListFragment.FileListAdapter) this.innerAdapter).onCreateViewHolder(parent, viewType);
    return (RecyclerView.ViewHolder) holder;
  }

  @Override
  public int getItemCount()
  {
    RecyclerView.Adapter adapter = this.innerAdapter;
    Intrinsics.checkExpressionValueIsNotNull(adapter, "userAdapter");
    // The count is exactly the inner adapter's count, so the wrapper adds no rows of its own.
    return ((FileListFragment.FileListAdapter) adapter).getItemCount();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    Intrinsics.checkParameterIsNotNull(holder, "holder");
    ((FileListFragment.FileListAdapter) this.innerAdapter).onBindViewHolder((BaseViewHolder) holder, position);
  }

  @Override
  public int resolveItemKind(int position)
  {
    // The position is used as the item kind unchanged, so position 3 gives kind 3.
    return position;
  }

  @Override
  public void onDataChanged()
  {
  }

  /**
   * The superclass receives the user adapter, the view type and the paged flag, while
   * fileListAdapter is kept separately on this wrapper.
   */
  FileListAdapterWrapper(FileListFragment.FileListAdapter fileListAdapter, RecyclerView.Adapter userAdapter, int viewType, boolean paged)
  {
    super((FileListFragment.FileListAdapter) userAdapter, viewType, paged);
    this.fileListAdapter = fileListAdapter;
  }
}
