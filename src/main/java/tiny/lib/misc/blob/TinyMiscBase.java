/*
 * Fixes the loader name to "tinymisc" for every subclass; final blocks overriding.
 */
package tiny.lib.misc.blob;

import android.support.annotation.NonNull;

public abstract
class TinyMiscBase extends LibraryLoader {

    @NonNull
    @Override
    public final String getName() {
        return "tinymisc";
    }
}
