/*
 * Small replacement for the chart library's pie chart view, which no registry here serves. It
 * draws the slices of its data in their colours and in proportion to their values, writes each
 * value (as a percentage when asked), and draws the hole, the centre text, the legend and the
 * description. It does not animate and cannot be turned by touch.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends View {
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data = null;
    private Description description = new Description();
    private boolean usePercentValues = false;
    private String centerText = "";
    private float centerTextSize = 12f;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    /**
     * True writes each slice's share of the total in percent instead of its value.
     */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setCenterText(String text) {
        centerText = text;
    }

    /** Text size in dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    /** Radius of the white hole, in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Radius of the pale ring round the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** The chart never turns by touch, so there is nothing to enable. */
    public void setRotationEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        PieDataSet set = data.getDataSet();
        paint.setTextSize(12f * density);
        float legendWidth = legend.isDrawInside() ? 0f : legend.measureWidth(set, paint, density);
        float pieWidth = getWidth() - legendWidth;
        float radius = Math.min(pieWidth, getHeight()) * 0.45f;
        float cx = pieWidth / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = data.getTotal();
        if (total > 0f) {
            float angle = 270f;
            for (int i = 0; i < set.getEntries().size(); i++) {
                float sweep = 360f * set.getEntries().get(i).getValue() / total;
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, Math.max(0f, sweep - set.getSliceSpace()), true, paint);
                angle += sweep;
            }
        }
        paint.setColor(0x64FFFFFF);
        canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);

        drawValues(canvas, set, total, cx, cy, radius, density);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFF000000);
        paint.setTextSize(centerTextSize * density);
        canvas.drawText(centerText, cx, cy + paint.getTextSize() / 3f, paint);

        paint.setTextSize(12f * density);
        legend.draw(canvas, getWidth(), cy, set, paint, density);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(0xFF000000);
        canvas.drawText(description.getText(), getWidth(), getHeight() - paint.descent(), paint);
    }

    /**
     * Writes each non-empty slice's value half-way across its ring, in the data's text colour.
     */
    private void drawValues(Canvas canvas, PieDataSet set, float total, float cx, float cy,
                            float radius, float density) {
        if (total <= 0f) {
            return;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(data.getValueTextSize() * density);
        float textRadius = radius * (1f + holeRadius / 100f) / 2f;
        float angle = 270f;
        for (PieEntry entry : set.getEntries()) {
            float sweep = 360f * entry.getValue() / total;
            if (entry.getValue() > 0f) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float value = usePercentValues ? entry.getValue() / total * 100f : entry.getValue();
                canvas.drawText(data.formatValue(value),
                        cx + (float) (textRadius * Math.cos(middle)),
                        cy + (float) (textRadius * Math.sin(middle)) + paint.getTextSize() / 3f, paint);
            }
            angle += sweep;
        }
    }
}
