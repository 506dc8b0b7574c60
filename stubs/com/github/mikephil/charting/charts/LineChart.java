// Stand-in for MPAndroidChart's LineChart (not served): a View that draws each data set's entries as a line, cubic
// when the set asks for it, filled down to the set's fill position, scaled to the data's range. h() is clear,
// u() notifyDataSetChanged, f(x, y) animateXY (drawn at once); the axes' and components' g(boolean) is setEnabled,
// the axis' l() its minimum. Touch, drag and zoom are not offered, so their switches change nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import d.f.c.a.c.k_2;
import d.f.c.a.c.n;
import d.f.c.a.c.p;
import d.f.c.a.f.b.e_2;

public class LineChart extends View {

    public static class Component {
        public boolean enabled = true;

        public void g(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public class Axis extends Component {
        public float l() {
            return minY;
        }
    }

    private final Component description = new Component(), legend = new Component(), xAxis = new Component();
    private final Axis axisLeft = new Axis(), axisRight = new Axis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private k_2 data;
    private float minX, maxX, minY, maxY;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public k_2 getData() {
        return data;
    }

    public void setData(k_2 data) {
        this.data = data;
        u();
    }

    public Component getDescription() { return description; }
    public Component getLegend() { return legend; }
    public Component getXAxis() { return xAxis; }
    public Axis getAxisLeft() { return axisLeft; }
    public Axis getAxisRight() { return axisRight; }
    /**
     * These switches have empty bodies, so this stub never offers touch, drag, scaling, pinch zoom
     * or a grid background whatever is passed, unlike MPAndroidChart's chart, where each of these
     * setters turns the feature on or off.
     */
    public void setTouchEnabled(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void setDrawGridBackground(boolean enabled) { }

    public void h() {
        data = null;
        invalidate();
    }

    public void u() {
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        if (data != null) {
            for (e_2 set : data.sets) {
                for (n e : ((p) set).entries) {
                    minX = Math.min(minX, e.x); maxX = Math.max(maxX, e.x);
                    minY = Math.min(minY, e.y); maxY = Math.max(maxY, e.y);
                }
            }
        }
        if (minY > maxY) minX = maxX = minY = maxY = 0;
        invalidate();
    }

    public void f(int durationX, int durationY) {
        invalidate();
    }

    private float px(float x) {
        return getPaddingLeft() + (maxX == minX ? 0 : (x - minX) / (maxX - minX)) * (getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private float py(float y) {
        return getHeight() - getPaddingBottom() - (maxY == minY ? 0 : (y - minY) / (maxY - minY)) * (getHeight() - getPaddingTop() - getPaddingBottom());
    }

    /**
     * Only the data sets' lines, fills and circles are drawn here, with no axes, labels, legend or
     * description whatever their enabled flags, unlike MPAndroidChart's LineChart, which draws
     * each of those parts that is enabled.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        for (e_2 s : data.sets) {
            p set = (p) s;
            if (set.entries.isEmpty()) continue;
            Path line = new Path();
            n prev = set.entries.get(0);
            line.moveTo(px(prev.x), py(prev.y));
            for (n e : set.entries.subList(1, set.entries.size())) {
                if (set.mode == p.a.CUBIC_BEZIER) {
                    float dx = (px(e.x) - px(prev.x)) * set.cubicIntensity;
                    line.cubicTo(px(prev.x) + dx, py(prev.y), px(e.x) - dx, py(e.y), px(e.x), py(e.y));
                } else {
                    line.lineTo(px(e.x), py(e.y));
                }
                prev = e;
            }
            if (set.drawFilled) {
                float bottom = py(set.fillFormatter != null ? set.fillFormatter.position(set, data) : minY);
                Path fill = new Path(line);
                fill.lineTo(px(prev.x), bottom);
                fill.lineTo(px(set.entries.get(0).x), bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.fillColor);
                paint.setAlpha(set.fillAlpha);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.color);
            paint.setStrokeWidth(set.lineWidth * getResources().getDisplayMetrics().density);
            canvas.drawPath(line, paint);
            if (set.drawCircles) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.circleColor);
                for (n e : set.entries) canvas.drawCircle(px(e.x), py(e.y), set.circleRadius, paint);
            }
        }
    }
}
