package com.velvitia.resolution;

/**
 * One part of a MHBarChartHorz bar: its value, and the label written on it in textColor at
 * textSize px over the segment's colour.
 */
public class BarSegment {
    public int value;
    final String label;
    final int textSize;
    final int textColor;
    final int color;

    public BarSegment(int value, String label, int textSize, int textColor, int color) {
        this.value = value;
        this.label = label;
        this.textSize = textSize;
        this.textColor = textColor;
        this.color = color;
    }
}
