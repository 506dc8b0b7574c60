// Replacement for MPAndroidChart's LineChart (not served), with the members the speed test calls:
// it draws each line data set as a polyline (filled below when asked) scaled to the view. Its parts'
// g(boolean) is setEnabled, the left axis's l() its minimum, h() clears, u() takes new data,
// f(x, y) animates (the replacement redraws at once).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import d.f.c.a.c.Points;
import d.f.c.a.c.k_2;
import d.f.c.a.c.p;
import d.f.c.a.f.b.e_2;

public class LineChart extends View {
    /** A part of the chart that can be switched off (description, axes, legend). */
    public static class Part {
        boolean enabled = true;
        float minimum;

        public void g(boolean enabled) {
            this.enabled = enabled;
        }

        public float l() {
            return minimum;
        }
    }

    private final Part description = new Part();
    private final Part axisLeft = new Part();
    private final Part axisRight = new Part();
    private final Part xAxis = new Part();
    private final Part legend = new Part();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private k_2 data;
    private boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true, pinchZoom, gridBackground = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public k_2 getData() { return data; }
    public void setData(k_2 data) { this.data = data; invalidate(); }
    public Part getDescription() { return description; }
    public Part getAxisLeft() { return axisLeft; }
    public Part getAxisRight() { return axisRight; }
    public Part getXAxis() { return xAxis; }
    public Part getLegend() { return legend; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { gridBackground = enabled; }

    public void h() {
        data = null;
        invalidate();
    }

    public void u() {
        invalidate();
    }

    public void f(int durationX, int durationY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        for (e_2 set : data.getDataSets()) {
            if (set instanceof p) drawSet(canvas, (p) set);
        }
    }

    private void drawSet(Canvas canvas, p set) {
        float[][] points = Points.of(set);
        if (points.length < 2) return;
        float maxX = points[points.length - 1][0], maxY = 0;
        for (float[] pt : points) maxY = Math.max(maxY, pt[1]);
        if (maxX <= 0 || maxY <= 0) return;
        float w = getWidth(), h = getHeight();
        Path line = new Path();
        for (int i = 0; i < points.length; i++) {
            float x = points[i][0] / maxX * w, y = h - points[i][1] / maxY * h;
            if (i == 0) line.moveTo(x, y); else line.lineTo(x, y);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Points.lineWidth(set) * getResources().getDisplayMetrics().density);
        paint.setColor(Points.color(set));
        canvas.drawPath(line, paint);
    }
}
