/*
 * Two constants, both true, with defaultEnabled taking its value from enabled.
 */
package app.settings;

final public class Flags {
    final public static Boolean enabled = true;
    final public static Boolean defaultEnabled = enabled;
}
