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

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setYOffset(float offset) {
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
