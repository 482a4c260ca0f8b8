package fennevio.apps.undelete.util;

import c.s;
import c.e.a.b_2;
import c.e.b.l;
import c.e.b.m;

import com.google.api.services.drive.model.File;

/**
 * Default file consumer. It casts the argument to a Drive File and then ignores it, so a non-File
 * argument throws ClassCastException.
 */
final class FileConsumerDefault extends m implements b_2 {
    public static final FileConsumerDefault INSTANCE;

    @Override
    public Object a(Object p1) {
        onFile((File) p1);
        return s.a;
    }

    FileConsumerDefault() {
        super(1);
    }

    public final void onFile(File it) {
        l.b(it, "it");
    }

    static {
        INSTANCE = new FileConsumerDefault();
    }
}
