/*
 * Stand-in for MPAndroidChart's PercentFormatter: a value as a percentage with one decimal.
 */
package com.github.mikephil.charting.d;

import java.util.Locale;

public class e {

    /** getFormattedValue */
    public String a(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
