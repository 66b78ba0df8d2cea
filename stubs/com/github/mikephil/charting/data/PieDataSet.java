/*
 * Small replacement for the chart library's pie data set, which no registry here serves: the
 * entries with their slice colours, the space between slices and the value text size.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {
    final List<PieEntry> entries;
    int[] colors = {0xFF888888};
    float sliceSpace = 0f;
    float valueTextSize = 13f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    /**
     * Entry i takes colour i, wrapping round when there are more entries than colours.
     */
    public void setColors(int... colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    /** Gap between two slices, in degrees. */
    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setValueTextSize(float sizeDp) {
        valueTextSize = sizeDp;
    }
}
