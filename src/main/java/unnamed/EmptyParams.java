/*
 * Read-only and always empty: get and containsKey find nothing for any key, and put throws
 * UnsupportedOperationException, as AbstractMap does by default.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/** A parameter layer that sets nothing. */
public final class EmptyParams extends AbstractMap<Object, Object> {
    public static final EmptyParams INSTANCE = new EmptyParams();

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return Collections.emptySet();
    }
}
