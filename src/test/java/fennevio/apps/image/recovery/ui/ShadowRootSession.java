package fennevio.apps.image.recovery.ui;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tiny.lib.misc.root.RootSession;

/**
 * Test switch for the root shell: su runs for real on these machines; a test sets the system property
 * "test.su.missing" to see the app on a device without su.
 */
@Implements(RootSession.class)
public class ShadowRootSession {
    public static final String SU_MISSING = "test.su.missing";

    @Implementation
    protected static RootSession open() {
        return RootSession.create(true, Boolean.getBoolean(SU_MISSING) ? "/nonexistent/su" : "su", "-c", "sh");
    }
}
