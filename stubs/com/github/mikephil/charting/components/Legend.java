/*
 * Small replacement for the chart library's legend, which no registry here serves: a column of
 * the slice labels, each behind a square of its slice colour, centred at the chart's right.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.PieDataSet;

public class Legend {
    public enum LegendVerticalAlignment { CENTER }

    public enum LegendHorizontalAlignment { RIGHT }

    public enum LegendOrientation { VERTICAL }

    private boolean drawInside = false;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;
    private float yOffset = 0f;

    /** The legend is always centred vertically: CENTER is the only alignment offered. */
    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    /** The legend always stands at the right: RIGHT is the only alignment offered. */
    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    /** The labels always stand one below another: VERTICAL is the only orientation offered. */
    public void setOrientation(LegendOrientation orientation) {
    }

    /**
     * False keeps the legend beside the pie, which then shrinks to leave room for it.
     */
    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public boolean isDrawInside() {
        return drawInside;
    }

    /** Space in dp between the pie and the legend. */
    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    /** Extra space in dp between two labels. */
    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    /** Moves the legend down by this many dp. */
    public void setYOffset(float offset) {
        yOffset = offset;
    }

    /**
     * Width in px that the legend takes, its left space included. The paint holds the text size.
     */
    public float measureWidth(PieDataSet set, Paint paint, float density) {
        float widest = 0f;
        for (int i = 0; i < set.getEntries().size(); i++) {
            widest = Math.max(widest, paint.measureText(set.getEntries().get(i).getLabel()));
        }
        return (xEntrySpace + 4f) * density + paint.getTextSize() * 1.5f + widest;
    }

    /**
     * Draws the labels right-aligned to right, their block centred on centerY.
     */
    public void draw(Canvas canvas, float right, float centerY, PieDataSet set, Paint paint, float density) {
        float textSize = paint.getTextSize();
        float rowHeight = textSize * 1.4f + yEntrySpace * density;
        int count = set.getEntries().size();
        float left = right - measureWidth(set, paint, density) + xEntrySpace * density;
        float top = centerY - rowHeight * count / 2f + yOffset * density;
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < count; i++) {
            float y = top + rowHeight * i;
            paint.setColor(set.getColor(i));
            canvas.drawRect(left, y, left + textSize, y + textSize, paint);
            paint.setColor(0xFF000000);
            canvas.drawText(set.getEntries().get(i).getLabel(), left + textSize * 1.5f, y + textSize * 0.9f, paint);
        }
    }
}
