package fennevio.apps.image.recovery.ui;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tiny.lib.misc.root.RootSession;

/**
 * Test switch for the root shell: su runs for real on these machines; a test sets suMissing to see the app
 * on a device without su.
 */
@Implements(RootSession.class)
public class ShadowRootSession {
    public static volatile boolean suMissing;

    @Implementation
    protected static RootSession open() {
        return RootSession.create(true, suMissing ? "/nonexistent/su" : "su", "-c", "sh");
    }
}
