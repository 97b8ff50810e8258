/*
 * Keeps the given array without copying it; get throws for an index outside 0 to count - 1.
 */
package unnamed;

/** A fixed list of items. */
public final class RegularList {
    private final Object[] items;
    public final int count;

    public RegularList(Object... items) {
        this.items = items;
        count = items.length;
    }

    public Object get(int index) {
        return items[index];
    }
}
