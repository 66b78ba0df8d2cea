package com.velvitia.resolution;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * One horizontal bar split into segments. Each segment takes a share of the width in proportion
 * to its value, in its colour, with its label and value written on it where they fit. A bar whose
 * values add up to 0 draws no segment.
 */
public class MHBarChartHorz extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<BarSegment> segments = new ArrayList<>();

    public MHBarChartHorz(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list is kept, not copied: a later value change shows at the next call.
     */
    public void setData(ArrayList<BarSegment> segments) {
        this.segments = segments;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int total = 0;
        for (BarSegment segment : segments) {
            total += segment.value;
        }
        if (total <= 0) {
            return;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        float left = 0f;
        for (BarSegment segment : segments) {
            float width = (float) getWidth() * segment.value / total;
            paint.setColor(segment.color);
            canvas.drawRect(left, 0f, left + width, getHeight(), paint);

            String text = segment.label + " " + segment.value;
            paint.setTextSize(segment.textSize);
            if (segment.value > 0 && paint.measureText(text) < width) {
                paint.setColor(segment.textColor);
                canvas.drawText(text, left + width / 2f, (getHeight() + segment.textSize) / 2f, paint);
            }
            left += width;
        }
    }
}
