/*
 * Clamps an int; when min is above max, min wins: coerceIn(5, 4, 3) = 4.
 */
package unnamed;

public final class Ranges {
    public static int coerceIn(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
