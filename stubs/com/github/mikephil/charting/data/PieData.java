/*
 * Stand-in for MPAndroidChart's PieData: one data set and how its values are written.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {

    private final PieDataSet dataSet;
    private PercentFormatter formatter;
    private float valueTextSize = 10;
    private int valueTextColor = Color.BLACK;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        this.formatter = formatter;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTypeface(Typeface typeface) {
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /**
     * Without a formatter, String.valueOf writes the value unrounded, unlike the library's default
     * formatter.
     */
    public String format(float value) {
        return formatter == null ? String.valueOf(value) : formatter.getFormattedValue(value);
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
