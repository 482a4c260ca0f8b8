// Stand-in for the level setter of the slf4j Android binding the app was built with (mangled org.b.c.a_2.a(int) in App;
// the binding's own class is not identified and not served). Keeps the android.util.Log level set at start.
package org.slf4j.impl;

public final class AndroidLoggerLevel {
    private static volatile int level = android.util.Log.VERBOSE;

    private AndroidLoggerLevel() {
    }

    public static void setLevel(int androidLogLevel) {
        level = androidLogLevel;
    }

    public static int getLevel() {
        return level;
    }
}
