package tiny.lib.billing.v3;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept in the given preferences.
 */
final class Installation {
    private static final String KEY = "installation";

    private Installation() {
    }

    static synchronized String id(SharedPreferences prefs, String extra) {
        String key = extra == null ? KEY : KEY + "." + extra;
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }
}
