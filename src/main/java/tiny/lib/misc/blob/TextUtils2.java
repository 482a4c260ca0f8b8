/*
 * Null-safe emptiness and blankness checks, an integer parse with a fallback, and two precompiled
 * patterns for text between pro and lite tags.
 */
package tiny.lib.misc.blob;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.regex.Pattern;

public final class TextUtils2 {

    public static final CharSequence EMPTY = "";

    public static boolean isEmpty(@Nullable CharSequence sequence) {
        return sequence == null || sequence.length() == 0;
    }

    public static boolean isNotEmpty(@Nullable CharSequence text) {
        return text != null && text.length() > 0;
    }

    public static boolean isBlank(@Nullable CharSequence text) {
        if (text == null) {
            return true;
        }
        // trim drops every char up to U+0020, so "  \t\n" counts as blank.
        String s = text.toString().trim();
        return s.length() == 0;
    }

    /**
     * Check if parameter is not a null object and not an empty string.
     */
    public static boolean isNonEmpty(CharSequence s) {
        return (s != null && s.length() > 0);
    }

    public static int parseIntOr(@NonNull String s, int defval) {
        try {
            // Null, surrounding spaces or a value outside int range all throw
            // NumberFormatException, so "42 " gives defval.
            return Integer.parseInt(s);
        }
        catch (Exception x) {
            return defval;
        }
    }

    // CASE_INSENSITIVE | DOTALL
    private static final Pattern proPattern = Pattern.compile("<pro>(.*?)</pro>", 34);
    /**
     * The lazy .*? stops at the first closing tag, so each tagged span matches on its own.
     */
    private static final Pattern litePattern = Pattern.compile("<lite>(.*?)</lite>", 34);
}
