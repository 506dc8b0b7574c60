// Replacement for MPAndroidChart (not served), under the obfuscated names the speed test calls;
// e_2 is a data set: J0() is its number of entries.
package d.f.c.a.f.b;

public interface e_2 {
    int J0();
}
