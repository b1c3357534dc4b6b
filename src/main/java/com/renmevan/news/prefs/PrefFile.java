/*
 * Names the SharedPreferences files. The AUTH file holds the user UUID that the push service reads
 * and writes.
 */
package com.renmevan.news.prefs;

public enum PrefFile {

    AUTH("auth"),
    HOW_TOS_PROGRESS("HOW_TOS_PROGRESS");

    private String fileName;

    PrefFile(String filename) {
        this.fileName = filename;
    }

    public String getFileName() {
        return fileName;
    }
}
