/*
 * Stand-in for smoothie's ItemManager (org.lucasr.smoothie, not served by any registry): only the
 * members the app uses. It loads the data of the rows an AsyncListView shows through the
 * ItemLoader on a thread pool and hands each result to the row still showing that item.
 */
package org.lucasr.smoothie;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AbsListView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ItemManager {
    private final ItemLoader<Object, Object> loader;
    private final ExecutorService pool;
    private final Handler ui = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    private ItemManager(Builder builder) {
        this.loader = (ItemLoader<Object, Object>) builder.loader;
        this.pool = Executors.newFixedThreadPool(builder.threadPoolSize);
    }

    /** Starts loading the rows list shows now; a row whose item is already shown is left alone. */
    void loadVisibleItems(AbsListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter == null) {
            return;
        }
        int first = list.getFirstVisiblePosition();
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = first + i;
            if (position >= adapter.getCount()) {
                break;
            }
            final View row = list.getChildAt(i);
            final Object params = loader.getItemParams(adapter, position);
            if (params == null || params.equals(row.getTag(R_TAG))) {
                continue;
            }
            row.setTag(R_TAG, params);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    final Object result = loader.loadItem(params);
                    ui.post(new Runnable() {
                        @Override
                        public void run() {
                            // the row may have been reused for another item meanwhile
                            if (result != null && params.equals(row.getTag(R_TAG))) {
                                loader.displayItem(row, result, false);
                            }
                        }
                    });
                }
            });
        }
    }

    /** Key of the view tag holding the item a row shows (an id no app resource uses). */
    private static final int R_TAG = 0x7f7f0001;

    public static final class Builder {
        private final ItemLoader<?, ?> loader;
        private int threadPoolSize = 2;

        public Builder(ItemLoader<?, ?> loader) {
            this.loader = loader;
        }

        public Builder setPreloadItemsEnabled(boolean enabled) {
            return this;
        }

        public Builder setPreloadItemsCount(int count) {
            return this;
        }

        public Builder setThreadPoolSize(int size) {
            this.threadPoolSize = Math.max(1, size);
            return this;
        }

        public ItemManager build() {
            return new ItemManager(this);
        }
    }
}
