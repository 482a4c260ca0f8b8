/*
 * Default folder callback for the activity: it takes the chosen path and discards it, so a folder
 * selection before setFolderCallback has no further effect.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IgnoreStringCallback extends Lambda<Unit> implements Function1<String, Unit> {
    public static final IgnoreStringCallback INSTANCE = new IgnoreStringCallback();

    @Override
    public Unit invoke(String it) {
        ignore(it);
        return Unit.INSTANCE;
    }

    IgnoreStringCallback() {
        super(1);
    }

    public final void ignore(String it) {
    }
}
