/*
 * Small replacement for the chart library's description, which no registry here serves: a text
 * drawn in the chart's lower right corner.
 */
package com.github.mikephil.charting.components;

public class Description {
    String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
