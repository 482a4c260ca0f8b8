package fennevio.apps.undelete.util;

import c.s;
import c.e.a.a_2;
import c.e.b.m;

/**
 * Default finish callback for FileCallbacks that does nothing. One stateless instance is shared.
 */
final class FileFinishDefault extends m implements a_2 {
    public static final FileFinishDefault INSTANCE;

    @Override
    public Object f_() {
        noOp();
        return s.a;
    }

    FileFinishDefault() {
        super(0);
    }

    public final void noOp() {
    }

    static {
        INSTANCE = new FileFinishDefault();
    }
}
