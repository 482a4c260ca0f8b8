package tiny.lib.ext.android;

import android.content.Intent;

import tiny.lib.misc.ExFactory;

/**
 * Intents for the app's own components.
 */
public final class Intents {
    private Intents() {
    }

    /** An intent for component class cls in this app, with the given action if not null. */
    public static Intent create(Class<?> cls, String action) {
        Intent intent = new Intent(ExFactory.getContext(), cls);
        if (action != null) {
            intent.setAction(action);
        }
        return intent;
    }

    /** Kotlin default-argument form of create(cls, action = null): bit 1 of mask means action was left out. */
    public static Intent create(Class<?> cls, String action, int mask, Object marker) {
        return create(cls, (mask & 1) != 0 ? null : action);
    }
}
