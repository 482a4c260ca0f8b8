package fennevio.apps.undelete.ui.widgets;

import android.view.View;

import c.e.a.b_2;
import c.e.b.l;
import c.e.b.m;
import c.s;

/**
 * Default click listener for ClickableRatingBar. One stateless INSTANCE is shared by every bar.
 */
final class NoOpClickListener extends m implements b_2 {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public Object a(Object o) {
        onClick((View) o);
        return s.a;
    }

    NoOpClickListener() {
        super(1);
    }

    public final void onClick(View it) {
        l.b(it, "it");
    }
}
