/*
 * Holds one string that serves both as the separator in appendTo and as the toString result.
 */
package unnamed;

import java.util.Iterator;

/** Kind 4 joins values with the separator in text; kind 3 is a camera's tag, text its id. */
public final class TextHelper {
    public final String text;
    public final int kind;

    public TextHelper(String text, int kind) {
        this.text = text;
        this.kind = kind;
    }

    /**
     * The separator goes only between parts: a, b, c with ", " append "a, b, c", and an empty
     * iterator leaves builder unchanged.
     */
    public StringBuilder appendTo(StringBuilder builder, Iterator<?> parts) {
        while (parts.hasNext()) {
            builder.append(parts.next());
            if (parts.hasNext()) {
                builder.append(text);
            }
        }
        return builder;
    }

    @Override
    public String toString() {
        return text;
    }
}
