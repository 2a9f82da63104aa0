// Stand-in for the MPAndroidChart library (com.github.mikephil.charting): only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

/** A pie chart: one slice per entry, sweep proportional to its share of the total. */
public class PieChart extends View {

    private PieData data;
    private boolean drawHole;
    private float holeRadius = 50f;
    private String description = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /** The stand-in does not animate: it just redraws. */
    public void animateXY(int durationX, int durationY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data set, this stub draws nothing. MPAndroidChart's chart instead draws its
        // no-data text.
        if (data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.9f;
        RectF box = new RectF(cx - r, cy - r, cx + r, cy + r);
        float total = 0;
        for (Entry e : data.dataSet.entries) {
            total += e.value;
        }
        int[] colors = data.dataSet.colors;
        float start = -90f;
        for (int i = 0; i < data.dataSet.entries.size() && total > 0; i++) {
            float sweep = 360f * data.dataSet.entries.get(i).value / total;
            paint.setColor(colors[i % colors.length]);
            canvas.drawArc(box, start, sweep, true, paint);
            start += sweep;
        }
        float inner = drawHole ? r * holeRadius / 100f : 0f;
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, inner, paint);
        }
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(data.valueTextSize * density);
        start = -90f;
        for (int i = 0; i < data.dataSet.entries.size() && total > 0; i++) {
            Entry e = data.dataSet.entries.get(i);
            float sweep = 360f * e.value / total;
            double mid = Math.toRadians(start + sweep / 2);
            float tr = (r + inner) / 2f;
            float tx = cx + (float) (tr * Math.cos(mid)), ty = cy + (float) (tr * Math.sin(mid));
            String label = e.xIndex >= 0 && e.xIndex < data.xVals.size() ? data.xVals.get(e.xIndex) : "";
            canvas.drawText(label, tx, ty, paint);
            canvas.drawText(String.format("%.1f", e.value), tx, ty + paint.getTextSize(), paint);
            start += sweep;
        }
        if (description.length() > 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 4 * density, getHeight() - 4 * density, paint);
        }
    }
}
