/*
 * Parses an int leniently: invalid, overflowing or null text gives null instead of a
 * NumberFormatException.
 */
package unnamed;

public final class StringParsing {
    /** text as a decimal int, or null when it is not one or overflows. */
    public static Integer toIntOrNull(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
