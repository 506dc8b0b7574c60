// Replacement for MPAndroidChart (not served), under the obfuscated names the speed test calls;
// p is a LineDataSet: its entries and how the line is drawn (mode, width, colours, fill).
package d.f.c.a.c;

import java.util.ArrayList;
import java.util.List;

import d.f.c.a.f.b.f_2;

public class p implements f_2 {
    public enum a { LINEAR, CUBIC_BEZIER }

    /** Where the area under the line is filled down to. */
    public interface FillFormatter {
        float a(f_2 dataSet, Object provider);
    }

    final List<n> entries = new ArrayList<>();
    final String label;
    a mode = a.LINEAR;
    float cubicIntensity = 0.2f;
    boolean drawFilled;
    boolean drawCircles = true;
    float lineWidth = 1f;
    float circleRadius = 4f;
    int circleColor;
    int highlightColor;
    int color;
    int fillColor;
    int fillAlpha = 85;
    boolean drawHorizontalHighlight = true;
    FillFormatter fillFormatter;

    public p(List<n> entries, String label) {
        if (entries != null) this.entries.addAll(entries);
        this.label = label;
    }

    public void p1(a mode) { this.mode = mode; }
    public void m1(float intensity) { cubicIntensity = intensity; }
    public void f1(boolean filled) { drawFilled = filled; }
    public void n1(boolean circles) { drawCircles = circles; }
    public void i1(float width) { lineWidth = width; }
    public void l1(float radius) { circleRadius = radius; }
    public void k1(int c) { circleColor = c; }
    public void d1(int c) { highlightColor = c; }
    public void V0(int c) { color = c; }
    public void h1(int c) { fillColor = c; }
    public void g1(int alpha) { fillAlpha = alpha; }
    public void e1(boolean enabled) { drawHorizontalHighlight = enabled; }
    public void o1(FillFormatter formatter) { fillFormatter = formatter; }

    @Override
    public int J0() {
        return entries.size();
    }
}
