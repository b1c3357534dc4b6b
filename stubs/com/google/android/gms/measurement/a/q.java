/*
 * Stand-in for Play services measurement's log: a logger at one level (x() verbose, t_() error),
 * and a(appId), which marks an app id in a log line.
 */
package com.google.android.gms.measurement.a;

import java.util.Arrays;

public class q {

    private final String level;

    q(String level) {
        this.level = level;
    }

    /** An app id as it is written into a log line. */
    public static Object a(String appId) {
        return appId == null ? null : "app id " + appId;
    }

    /** verbose */
    public q x() {
        return new q("V");
    }

    /** error */
    public q t_() {
        return new q("E");
    }

    public void a(String message, Object... args) {
        System.err.println(level + "/measurement: " + message + " " + Arrays.toString(args));
    }
}
