/*
 * Holds a mutable HashMap from each TaskKey to its TaskEntry count.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class TaskRegistry {
    public final Map<TaskKey, TaskEntry> entries = new HashMap<>();
}
