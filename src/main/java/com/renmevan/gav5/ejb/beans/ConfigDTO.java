package com.renmevan.gav5.ejb.beans;

/**
 * One general setting: its name is matched to a PrefKey, its value stored as text.
 */
public class ConfigDTO {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
