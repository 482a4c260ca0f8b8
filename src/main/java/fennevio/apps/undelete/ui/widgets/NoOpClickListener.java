/*
 * The default click callback for ClickableRatingBar: a one-argument Kotlin function that casts its
 * argument to View, rejects null with an exception and otherwise does nothing, returning Unit.
 */
package fennevio.apps.undelete.ui.widgets;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class NoOpClickListener extends Lambda implements Function1 {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public Object invoke(Object o) {
        onClick((View) o);
        return Unit.INSTANCE;
    }

    NoOpClickListener() {
        super(1);
    }

    public final void onClick(View it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
    }
}
