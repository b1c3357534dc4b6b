/*
 * Holds one mutable process-wide timestamp, which is 0 until some code assigns it.
 */
package com.renmevan.news.prefs;

public class LastTimestamp {
    public static long timestamp;
}
