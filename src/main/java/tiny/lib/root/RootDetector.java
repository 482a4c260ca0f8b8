/*
 * Reports the installed su binary's version and the SELinux mode as display strings, using a fixed
 * fallback string on any failure. getSuVersion opens a root session and runs "su --version"
 * through readSuVersion. normalizeVersion then reduces the output to a short label. Every version
 * path catches Throwable, so callers always get a non-null string.
 */
package tiny.lib.root;

import android.support.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tiny.lib.misc.blob.TextUtils2;
import tiny.lib.misc.root.RootSession;
import tiny.lib.misc.root.Shell;
import tiny.lib.service.SELinuxRef;
import tiny.lib.log.Log2;

public final class RootDetector {
    private static final Pattern SU_VERSION_PATTERN = Pattern.compile("(.+):(.*)");
    private static final Pattern VERSION_STRIP_PATTERN = Pattern.compile("[\\d\\-.]");

    private RootDetector() {

    }

    @NonNull
    public static String getSuVersion() {
        RootSession session = null;
        try {
            session = RootSession.open();
            String version = readSuVersion(session);
            // Exits on success; the finally block also exits the session if it is still running,
            // which covers the failure paths.
            session.exit();
            return version;
        } catch (Throwable e) {
            // ignore
        } finally {
            try {
                if (session != null && session.isRunning()) {
                    session.exit();
                }
            } catch (Throwable e1) {
                // ignore
            }
        }

        return "unknown";
    }

    @NonNull
    public static String readSuVersion(RootSession session) {
        try {
            if (session.isRunning()) {
                Shell.CommandResult res = session.run("su --version");
                // Output lines are joined with single spaces before normalizing, e.g. "1.0" and
                // "beta" become "1.0 beta".
                if (res.isSuccess() && !res.stdout.isEmpty()) {
                    StringBuilder str = new StringBuilder();
                    for (String string : res.stdout) {
                        if (str.length() > 0) {
                            str.append(" ");
                        }
                        str.append(string);
                    }
                    return normalizeVersion(str.toString());
                }
            }
        } catch (Throwable e) {
            // ignore
        }
        return "unknown";
    }

    @NonNull
    public static String normalizeVersion(String version) {
        try {
            if (TextUtils2.isBlank(version)) {
                return "unknown";
            }
            version = version.toLowerCase();
            // Both markers map to the same label, whatever version text surrounds them.
            if (version.contains("cm-su") || version.contains("me.phh.superuser")) {
                return "cm-su";
            }
            Matcher m = SU_VERSION_PATTERN.matcher(version);
            // The greedy first group runs to the last colon, so "2.82:supersu" gives "supersu" and
            // "abc:" gives an empty string. The pattern always has two groups, so the count check
            // always holds.
            if (m.matches() && m.groupCount() > 1) {
                return m.group(2);
            }

            // With no colon, digits, hyphens and dots are removed, e.g. "2.82-supersu" becomes
            // "supersu".
            return VERSION_STRIP_PATTERN.matcher(version).replaceAll("").trim();
        } catch (Throwable e) {
            // ignore
        }
        return "unknown";
    }

    @NonNull
    public static String getSelinuxStatus() {
        try {
            // Disabled is decided first. If this check fails the result is "Unknown"; if the
            // enforcing check below fails it is "Enabled", since SELinux is then known to be on.
            if (!SELinuxRef.isEnabled()) {
                return "Disabled";
            }
        } catch (Throwable e) {
            Log2.error("RootLogUtils", "Error getting selinux info", e);
            return "Unknown";
        }
        try {
            return SELinuxRef.isEnforced() ? "Enforced" : "Permissive";
        } catch (Throwable e) {
            Log2.error("RootLogUtils", "Error getting selinux info", e);
        }
        return "Enabled";
    }
}
