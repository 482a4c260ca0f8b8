package fennevio.apps.undelete.util;

import c.s;
import c.e.a.b_2;
import c.e.b.m;

/**
 * Default integer callback for FileCallbacks. It unboxes the value and ignores it, and a
 * non-numeric argument throws.
 */
final class FileProgressDefault extends m implements b_2 {
    public static final FileProgressDefault INSTANCE;

    @Override
    public Object a(Object p1) {
        onProgress(((Number) p1).intValue());
        return s.a;
    }

    FileProgressDefault() {
        super(1);
    }

    public final void onProgress(int p1) {
    }

    static {
        INSTANCE = new FileProgressDefault();
    }
}
