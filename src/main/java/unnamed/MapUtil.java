/*
 * Builds an ordered map from value pairs.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtil {
    /** The pairs' first to second, in their order. */
    public static Map<Object, Object> mapOf(ValuePair[] pairs) {
        // LinkedHashMap keeps the pairs' order; a repeated key takes the later value but keeps the
        // position where it first appeared.
        Map<Object, Object> map = new LinkedHashMap<>();
        for (ValuePair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
