// Replacement for MPAndroidChart (not served), under the obfuscated names the speed test calls;
// n is an Entry: one point (x, y).
package d.f.c.a.c;

public class n {
    final float x;
    final float y;

    public n(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
