/*
 * Stand-in for MPAndroidChart's Entry: one value.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float value;

    public Entry(float value) {
        this.value = value;
    }

    public float getY() {
        return value;
    }
}
