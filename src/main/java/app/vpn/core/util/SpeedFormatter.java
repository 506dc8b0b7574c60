/*
 * Divides the rate by 1024 until it is below 1024 or the unit is GB/s, then prints whole bytes, or
 * one decimal with a dot for larger units.
 */
package app.vpn.core.util;

import java.util.Locale;

/** Formats a byte rate for display: the number and its unit, B/s up to GB/s. */
public class SpeedFormatter {
    private static final String[] UNITS = {"B/s", "KB/s", "MB/s", "GB/s"};

    public static class Formatted {
        public final CharSequence value;
        public final CharSequence unit;

        Formatted(CharSequence value, CharSequence unit) {
            this.value = value;
            this.unit = unit;
        }
    }

    public static Formatted format(long bytes) {
        double value = Math.max(bytes, 0);
        int unit = 0;
        // For example, 1536 becomes 1.5 and shows as "1.5" KB/s, 500 stays "500" B/s, and a
        // negative rate shows as "0" B/s. Rates past 1024 GB/s keep growing in GB/s.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        String text = unit == 0 ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
        return new Formatted(text, UNITS[unit]);
    }
}
