package tiny.lib.ext.android.dialogs;

/**
 * Entry point of the dialog builders. The builders need nothing set up before use, so ensureReady
 * does nothing.
 */
public final class Dialogs {
    public static final Dialogs INSTANCE = new Dialogs();

    private Dialogs() {
    }

    public final void ensureReady() {
    }
}
