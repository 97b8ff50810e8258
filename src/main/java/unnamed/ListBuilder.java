/*
 * Collects items into a pre-sized list and returns an unmodifiable snapshot.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ListBuilder {
    private final ArrayList<Object> items;

    public ListBuilder(int expectedSize) {
        items = new ArrayList<>(expectedSize);
    }

    public void addAll(Collection<?> values) {
        items.addAll(values);
    }

    /** An unmodifiable copy. */
    public List<Object> build() {
        // List.copyOf throws NullPointerException if any collected item is null, and later addAll
        // calls do not change a list already built.
        return List.copyOf(items);
    }
}
