package fennevio.apps.undelete.util.ads.provider.view;

import android.support.v7.widget.RecyclerView;

/**
 * Wraps an inner adapter and exposes its own item layout. offset and showEmpty are left to
 * subclasses to apply.
 */
public abstract class ObserverAdapter<UH extends RecyclerView.ViewHolder, UA extends RecyclerView.Adapter<UH>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected int offset;
    protected final boolean showEmpty;

    public UA getInnerAdapter() {
        return this.innerAdapter;
    }

    /**
     * Subclasses map an adapter position to an item kind.
     */
    public abstract int resolveItemKind(int index);

    public abstract void onDataChanged();

    /**
     * The inner adapter's position of a row of this adapter. No native ad rows are placed among
     * the rows (no ads are filled), so the positions are the same.
     */
    public int positionFromAdapter(int position) {
        return position;
    }

    /** Places native ad rows again; none are placed while no ad is filled. */
    public void updateAds() {
    }

    protected final UA innerAdapter;

    public ObserverAdapter(UA innerAdapter, int offset, boolean showEmpty) {
        this.innerAdapter = innerAdapter;
        this.offset = offset;
        this.showEmpty = showEmpty;
        // The observer is registered once here for the lifetime of the inner adapter.
        this.innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Any inner change triggers a full refresh, then onDataChanged, in that order.
                ObserverAdapter.this.notifyDataSetChanged();
                ObserverAdapter.this.onDataChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Inserts also cause a full rebind rather than a ranged insert.
                ObserverAdapter.this.notifyDataSetChanged();
                ObserverAdapter.this.onDataChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        });
    }

}
