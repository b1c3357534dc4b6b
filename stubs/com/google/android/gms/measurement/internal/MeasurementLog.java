/*
 * Stand-in for Play services measurement's log: a logger at one level (verbose(), error()), and
 * appIdForLog(appId), which marks an app id in a log line.
 */
package com.google.android.gms.measurement.internal;

import java.util.Arrays;

public class MeasurementLog {

    private final String level;

    MeasurementLog(String level) {
        this.level = level;
    }

    /** An app id as it is written into a log line. */
    public static Object appIdForLog(String appId) {
        return appId == null ? null : "app id " + appId;
    }

    public MeasurementLog verbose() {
        return new MeasurementLog("V");
    }

    public MeasurementLog error() {
        return new MeasurementLog("E");
    }

    public void log(String message, Object... args) {
        System.err.println(level + "/measurement: " + message + " " + Arrays.toString(args));
    }
}
