// Stand-in for the line chart library's LineDataSet, under the obfuscated names the app calls: p1 setMode,
// m1 setCubicIntensity, f1 setDrawFilled, n1 setDrawCircles, i1 setLineWidth, l1 setCircleRadius, k1 setCircleColor,
// d1 setHighLightColor, V0 setColor, h1 setFillColor, g1 setFillAlpha, e1 setDrawHorizontalHighlightIndicator,
// o1 setFillFormatter. LineChart draws what is set here.
package d.f.c.a.c;

import d.f.c.a.f.b.f_2;

import java.util.ArrayList;
import java.util.List;

public class p implements f_2 {
    public enum a {LINEAR, CUBIC_BEZIER}

    /** Where the fill under the line ends, in data units. */
    public interface FillFormatter {
        float position(f_2 set, Object provider);
    }

    public final List<n> entries;
    public final String label;
    public a mode = a.LINEAR;
    public float cubicIntensity = 0.2f, lineWidth = 1f, circleRadius = 4f;
    public boolean drawFilled, drawCircles = true, drawHorizontalHighlight = true;
    public int color, circleColor, highlightColor, fillColor, fillAlpha = 85;
    public FillFormatter fillFormatter;

    public p(List<n> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    @Override
    public int J0() {
        return entries.size();
    }

    @Override
    public void addEntry(n entry) {
        entries.add(entry);
    }

    public void p1(a mode) { this.mode = mode; }
    /**
     * Kept as given; the library clamps the intensity to 0.05 through 1.
     */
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
    public void e1(boolean draw) { drawHorizontalHighlight = draw; }
    public void o1(FillFormatter formatter) { fillFormatter = formatter; }
}
