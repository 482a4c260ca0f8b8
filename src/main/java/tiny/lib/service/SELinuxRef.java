package tiny.lib.service;

import java.lang.reflect.Method;

/** Reaches the hidden android.os.SELinux class by reflection. */
public final class SELinuxRef {

    private SELinuxRef() {
    }

    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = Class.forName("android.os.SELinux").getMethod(name, types);
        return m.invoke(null, args);
    }

    public static boolean isEnabled() throws Exception {
        return (Boolean) call("isSELinuxEnabled", new Class<?>[0]);
    }

    public static boolean isEnforced() throws Exception {
        return (Boolean) call("isSELinuxEnforced", new Class<?>[0]);
    }

    /** The security context of process pid, or null when it can't be read. */
    public static String getPidContext2(int pid) {
        try {
            return (String) call("getPidContext", new Class<?>[]{int.class}, pid);
        } catch (Throwable e) {
            return null;
        }
    }
}
