/*
 * Small replacement for the chart library's pie data, which no registry here serves: one data set
 * and how its values are written on the slices.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {
    final PieDataSet dataSet;
    int valueTextColor = 0xFF000000;
    PercentFormatter valueFormatter = null;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Sets the value text size of the data set.
     */
    public void setValueTextSize(float sizeDp) {
        dataSet.setValueTextSize(sizeDp);
    }

    public float getValueTextSize() {
        return dataSet.valueTextSize;
    }

    /**
     * Text written on a slice: the formatter's text when one is set, else the plain number.
     */
    public String formatValue(float value) {
        return valueFormatter != null ? valueFormatter.format(value) : String.valueOf(value);
    }

    /**
     * Sum of all entry values.
     */
    public float getTotal() {
        float total = 0f;
        for (PieEntry entry : dataSet.entries) {
            total += entry.value;
        }
        return total;
    }
}
