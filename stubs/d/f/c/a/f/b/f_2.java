// Stand-in for the line chart library's line data-set interface (ILineDataSet), under the obfuscated name the app calls.
package d.f.c.a.f.b;

public interface f_2 extends e_2 {
}
