// Stand-in for the level setter of the slf4j Android binding the app was built with (App sets the level; the binding's
// own class is not identified and not served). Nothing reads the level, so it is not kept.
package org.slf4j.impl;

public final class AndroidLoggerLevel {
    private AndroidLoggerLevel() {
    }

    public static void setLevel(int androidLogLevel) {
    }
}
