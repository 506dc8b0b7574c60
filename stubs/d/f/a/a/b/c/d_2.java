// Stand-in for the clash core's traffic codec, under the name the app calls, called members only. A
// traffic value carries the current rate in its high 32 bits and the running total in its low 32
// bits; the stand-in core builds no tunnel, so the values it reports are 0.
package d.f.a.a.b.c;

public class d_2 {

    /** The rate part of a traffic value. */
    public static long c(Long value) {
        return value >>> 32;
    }

    /** The total part of a traffic value. */
    public static long f(Long value) {
        return value & 0xFFFFFFFFL;
    }
}
