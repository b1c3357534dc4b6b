/*
 * Stand-in for MPAndroidChart's Legend: where the data set's label is drawn and in which colour.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART
    }

    private int textColor = Color.BLACK;

    public void setPosition(LegendPosition position) {
    }

    /** setXEntrySpace */
    public void b(float space) {
    }

    /** setYEntrySpace */
    public void c(float space) {
    }

    /** setYOffset */
    public void a(float offset) {
    }

    /** setTextColor */
    public void b(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
