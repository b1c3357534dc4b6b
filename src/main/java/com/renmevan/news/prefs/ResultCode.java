/*
 * Maps success and failure to the one-letter codes "S" and "F" that getValue returns.
 */
package com.renmevan.news.prefs;

public enum ResultCode {

    SUCCESS("S"),
    FAILURE("F");

    private String value;

    private ResultCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
