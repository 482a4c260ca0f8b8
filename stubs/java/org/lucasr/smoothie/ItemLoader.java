/*
 * Stand-in for smoothie's ItemLoader (org.lucasr.smoothie, not served by any registry): only the
 * members the app uses. The loader says which item a row shows, loads its data off the UI thread
 * and shows it in the row.
 */
package org.lucasr.smoothie;

import android.view.View;
import android.widget.Adapter;

public abstract class ItemLoader<Params, Result> {
    /** What row position of adapter shows; rows with equal params share one load. */
    public abstract Params getItemParams(Adapter adapter, int position);

    /** Loads the data of a row; runs on a pool thread. */
    public abstract Result loadItem(Params itemParams);

    /** Shows loaded data in the row's view; runs on the UI thread. */
    public abstract void displayItem(View itemView, Result result, boolean fromMemory);
}
