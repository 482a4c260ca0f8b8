package tiny.lib.billing.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;

import tiny.lib.log.Log2;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.blob.Base64;

class BillingPrefs {
    private static final String TAG = "Billing";
    private final SharedPreferences prefs;
    private Context context;
    /**
     * Shared across all instances. The first xorString call that reads the signatures fills it,
     * and lookup is retried while it stays null.
     */
    private static Signature[] mySignatures;

    protected AESObfuscator obfuscator;

    public BillingPrefs(Context context) {
        this.context = context;
        // The file name is fixed, so every instance in the app reads and writes the same store.
        this.prefs = getContext().getSharedPreferences(getPreferencesFileName(), Context.MODE_PRIVATE);
    }

    private static String getDeviceId() {
        return Settings.Secure.getString(ExFactory.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    protected synchronized AESObfuscator createObfuscator(Context context, byte[] salt, SharedPreferences prefs, String extra) {
        final String key = Installation.id(prefs, extra) + getDeviceId() + context.getPackageName();
        AESObfuscator obfuscator = new AESObfuscator(salt, xorString(key));
        return obfuscator;
    }

    private synchronized String xorString(String secret) {
        if (secret == null) {
            secret = "";
        }
        if (BillingPrefs.mySignatures == null) {
            try {
                // get raw signatures
                PackageInfo pinf = ExFactory.getPackageManager().getPackageInfo(ExFactory.getPackageName(), PackageManager.GET_SIGNATURES);
                BillingPrefs.mySignatures = pinf.signatures;
            } catch (Exception e) {
                // ignore
            }
        }
        // If the signature lookup failed or returned none, the plain secret is used unchanged. A
        // key built this way differs from one built when signatures were available.
        if (BillingPrefs.mySignatures == null || BillingPrefs.mySignatures.length < 1) {
            return secret;
        }
        try {
            // Folds every signature byte into the secret's bytes cyclically, with p wrapping to 0.
            // For example, a 3-byte secret with a 5-byte signature gets bytes 0 and 3 at position
            // 0, bytes 1 and 4 at position 1, and byte 2 at position 2. An empty secret makes the
            // first index throw, and the catch returns it unchanged.
            byte[] o1 = secret.getBytes("UTF8");
            int p = 0;
            for (Signature sig : BillingPrefs.mySignatures) {
                byte[] c = sig.toByteArray();
                for (byte b : c) {
                    o1[(p)] = (byte) (b ^ o1[(p)]);
                    p += 1;
                    p %= o1.length;
                }
            }
            // The XOR result need not be valid text, so it is Base64-encoded before serving as the
            // PBE password.
            String tmp = Base64.encodeToString(o1, false);
            return tmp;

        } catch (Exception e) {
            return secret;
        }
    }

    public Context getContext() {
        return context;
    }

    protected String getPreferencesBaseKey() {
        return getContext().getPackageName() + ".b.v3.preferences";
    }

    protected SharedPreferences getPreferences() {
        return prefs;
    }

    protected boolean saveString(String key, String value) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            // A null value stores null, which SharedPreferences treats as removing the key, so a
            // later load returns the default. commit's result is ignored, so true only means prefs
            // was present.
            e.putString(key, obfuscator.obfuscate(value));
            e.commit();
            return true;
        }
        return false;
    }

    protected String loadString(String key, String defaultValue) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            String value = prefs.getString(key, null);
            if (value == null) {
                return defaultValue;
            }
            try {
                // Any decryption or header failure is logged, and the default is returned instead
                // of the exception propagating.
                return obfuscator.unobfuscate(value);
            } catch (Exception e) {
                Log2.error(TAG, "loadString()", e);
            }
        }
        return defaultValue;
    }

    protected boolean saveBoolean(String key, Boolean value) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            if (value != null) {
                SharedPreferences.Editor e = prefs.edit();
                // Booleans are stored as the encrypted text "true" or "false", so every value in
                // the file is an encrypted string.
                e.putString(key, obfuscator.obfuscate(Boolean.toString(value)));
                e.commit();
                return true;
            }
        }
        return false;
    }

    protected boolean loadBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            String value = prefs.getString(key, null);
            if (value == null) {
                return defaultValue;
            }
            try {
                String str = obfuscator.unobfuscate(value);
                // parseBoolean gives true only for "true" in any case; any other decrypted text
                // loads as false, not as defaultValue.
                boolean b = Boolean.parseBoolean(str);
                return b;
            } catch (Exception e) {
                Log2.error(TAG, "loadBoolean()", e);
            }
        }
        return defaultValue;
    }

    private String getPreferencesFileName() {
        String prefsFileName = "b.v3.data";
        return prefsFileName;
    }
}
