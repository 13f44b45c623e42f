/*
 * Holds three fixed arrays of attribute ids, grouped by name as colour, size and shape sets. Each
 * array lists consecutive ascending values, and the class has only static fields.
 */
package app.common;

// Styleable attribute id sets
public final class ThemeAttrs {

    public static final int[] themeColorAttrs = {
            2130969038,
            2130969039,
            2130969040,
            2130969041,
            2130969042,
            2130969043,
            2130969044,
    };

    public static final int[] themeSizeAttrs = {
            2130969036,
            2130969037,
    };

    public static final int[] themeShapeAttrs = {
            2130968734,
            2130968735,
            2130968736,
            2130968737,
    };
}
