/*
 * Stand-in for MPAndroidChart's PieChart: draws the slices it is given, each in its colour with
 * its label and value, and the data set's label as the legend.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private boolean usePercentValues;
    /**
     * Stays 0 when never set, so the first slice starts at three o'clock, whereas the library
     * starts at 270 degrees.
     */
    private float rotationAngle;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13;
    private OnChartValueSelectedListener listener;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public void setDescription(String description) {
        setContentDescription(description);
    }

    /**
     * The offsets become pixel padding as given, whereas the library reads them as dp.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        setPadding((int) left, (int) top, (int) right, (int) bottom);
    }

    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    public void setCenterTextTypeface(Typeface typeface) {
    }

    /**
     * Ignored, so no hole is ever drawn; the library draws one unless it is disabled.
     */
    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setHoleColor(int color) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setHoleRadius(float radius) {
    }

    public void setTransparentCircleRadius(float radius) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Drawn at once. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setEntryLabelTextSize(float size) {
        // Used as pixels here, whereas the library converts this size from dp.
        entryLabelTextSize = size;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    /** null clears the selection. */
    public void highlightValues(Highlight[] highlights) {
        // A non-null array is ignored and nothing is highlighted, unlike the library, which
        // highlights those slices.
        if (highlights == null && listener != null) {
            listener.onNothingSelected();
        }
    }

    private float total() {
        float total = 0;
        for (PieEntry entry : data.getDataSet().getValues()) {
            total += entry.getY();
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        List<PieEntry> values = data.getDataSet().getValues();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        RectF oval = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + size, getPaddingTop() + size);
        float total = total();
        float angle = rotationAngle;
        for (int i = 0; i < values.size(); i++) {
            PieEntry entry = values.get(i);
            float sweep = total > 0 ? 360f * entry.getY() / total : 0;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            double middle = Math.toRadians(angle + sweep / 2);
            float x = oval.centerX() + (float) Math.cos(middle) * size / 4;
            float y = oval.centerY() + (float) Math.sin(middle) * size / 4;
            paint.setColor(entryLabelColor);
            paint.setTextSize(entryLabelTextSize);
            canvas.drawText(entry.getLabel(), x, y, paint);
            paint.setColor(data.getValueTextColor());
            paint.setTextSize(data.getValueTextSize());
            float shown = usePercentValues && total > 0 ? 100f * entry.getY() / total : entry.getY();
            canvas.drawText(data.format(shown), x, y + entryLabelTextSize, paint);
            angle += sweep;
        }
        paint.setColor(legend.getTextColor());
        canvas.drawText(data.getDataSet().getLabel(), oval.right + 8, getPaddingTop() + entryLabelTextSize, paint);
    }
}
