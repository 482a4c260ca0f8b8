/*
 * Stand-in for smoothie's AsyncListView (org.lucasr.smoothie, not served by any registry): a
 * ListView whose ItemManager loads the data of the rows it shows, after each layout.
 */
package org.lucasr.smoothie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AsyncListView extends ListView {
    private ItemManager itemManager;

    public AsyncListView(Context context) {
        super(context);
    }

    public AsyncListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemManager(ItemManager itemManager) {
        this.itemManager = itemManager;
        requestLayout();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (itemManager != null) {
            itemManager.loadVisibleItems(this);
        }
    }
}
