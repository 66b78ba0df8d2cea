/*
 * Small replacement for the chart library's percent formatter, which no registry here serves:
 * writes a value as a percentage with one decimal.
 */
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class PercentFormatter {

    public String format(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
