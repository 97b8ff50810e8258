/*
 * Maps input to its class's simple name when kind is 21, and to itself for every other kind,
 * INSTANCE's 0 included.
 */
package unnamed;

/** Kind 21 names an extractor by its class; INSTANCE (kind 0) passes loudness parameters unchanged. */
public final class SharedFunction {
    public static final SharedFunction INSTANCE = new SharedFunction(0);
    public final int kind;

    public SharedFunction(int kind) {
        this.kind = kind;
    }

    public Object apply(Object input) {
        return kind == 21 ? input.getClass().getSimpleName() : input;
    }
}
