/*
 * Tests a whole string against a signed decimal pattern with optional exponent; a null text throws
 * NullPointerException.
 */
package unnamed;

public final class StringChecks {
    /** Whether text is a plain decimal number such as "1500", "-2.5" or "1e3". */
    public static boolean isNumeric(String text) {
        return text.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    }
}
