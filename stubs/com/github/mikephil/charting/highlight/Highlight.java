/*
 * Stand-in for MPAndroidChart's Highlight: the selected slice.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float x;
    private final int dataSetIndex;

    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    /** getX */
    public float a() {
        return x;
    }

    /** getDataSetIndex */
    public int e() {
        return dataSetIndex;
    }
}
