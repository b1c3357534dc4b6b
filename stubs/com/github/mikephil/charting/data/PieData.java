/*
 * Stand-in for MPAndroidChart's PieData: one data set and how its values are written.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.d.e;

public class PieData {

    private final PieDataSet dataSet;
    private e formatter;
    private float valueTextSize = 10;
    private int valueTextColor = Color.BLACK;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /** setValueFormatter */
    public void a(e formatter) {
        this.formatter = formatter;
    }

    /** setValueTextSize */
    public void a(float size) {
        valueTextSize = size;
    }

    /** setValueTextColor */
    public void b(int color) {
        valueTextColor = color;
    }

    /** setValueTypeface */
    public void a(Typeface typeface) {
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public String format(float value) {
        return formatter == null ? String.valueOf(value) : formatter.a(value);
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
