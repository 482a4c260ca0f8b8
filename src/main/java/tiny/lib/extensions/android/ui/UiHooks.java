package tiny.lib.extensions.android.ui;

/**
 * Hooks run before a UI call or before a dialog is built. Nothing needs to be prepared for either, so
 * both do nothing.
 */
public final class UiHooks {
    private UiHooks() {
    }

    public static void beforeUiCall() {
    }

    public static void beforeDialog() {
    }
}
