/*
 * Stand-in for MPAndroidChart's PieDataSet: the slices, their label and their colours.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {

    private final List<PieEntry> values;
    private final String label;
    private List<Integer> colors;

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setSliceSpace(float space) {
    }

    public void setSelectionShift(float shift) {
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<PieEntry> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Throws when setColors was never called, whereas the library falls back to a default colour.
     */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }
}
