package unnamed;

import java.util.List;

public final class ListFactory {
    private ListFactory() {
    }

    /** An unmodifiable list of the items. */
    public static <E> List<E> copyOf(E[] items) {
        // List.of copies the array and throws NullPointerException on a null element or a null
        // array.
        return List.of(items);
    }
}
