// Stand-in for the line chart library's Entry (one x, y point), under the obfuscated name the app calls.
package d.f.c.a.c;

public class n {
    public final float x;
    public final float y;

    public n(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
