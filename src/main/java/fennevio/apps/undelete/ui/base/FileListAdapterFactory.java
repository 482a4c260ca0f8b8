/*
 * Contract for wrapping a FileListFragment adapter, given a Context, in an ObserverAdapter whose
 * view holders are BaseViewHolder.
 */
package fennevio.apps.undelete.ui.base;

import android.content.Context;

import fennevio.apps.undelete.ui.fragments.FileListFragment;
import fennevio.apps.undelete.util.ads.provider.view.ObserverAdapter;

public interface FileListAdapterFactory {
    ObserverAdapter<BaseViewHolder, FileListFragment.FileListAdapter> create(Context context, FileListFragment.FileListAdapter fileListAdapter);
}
