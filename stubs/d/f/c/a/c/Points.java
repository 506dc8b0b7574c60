// Replacement for MPAndroidChart (not served), under the obfuscated names the speed test calls;
// this reads a data set's points and style for LineChart.
package d.f.c.a.c;

public final class Points {
    private Points() {
    }

    public static float[][] of(p set) {
        float[][] out = new float[set.entries.size()][];
        for (int i = 0; i < out.length; i++) out[i] = new float[]{set.entries.get(i).x, set.entries.get(i).y};
        return out;
    }

    public static float lineWidth(p set) {
        return set.lineWidth;
    }

    public static int color(p set) {
        return set.color;
    }
}
