// Replacement for MPAndroidChart (not served), under the obfuscated names the speed test calls;
// f_2 is a line data set.
package d.f.c.a.f.b;

public interface f_2 extends e_2 {
}
