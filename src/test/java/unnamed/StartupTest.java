/*
 * Tests three roles of MultiRoleHandler: running the startup initializers named in metadata,
 * running a loader executor on a named thread, and printing held values in toString.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Records the classes in the order their create ran.
     */
    static final List<Class<?>> created = new ArrayList<>();

    public static class First implements StartupInitializer {
        public Object create(Context context) { return created.add(getClass()); }
        public List<Class<?>> dependencies() { return List.of(); }
    }

    public static class Second extends First { public List<Class<?>> dependencies() { return List.of(First.class); } }

    /**
     * Depends on itself, so adding it to the bundle forms a cycle.
     */
    public static class Loop extends First { public List<Class<?>> dependencies() { return List.of(Loop.class); } }

    @Test
    public void initializersRunOnceDependencyFirstAndCyclesFail() {
        // Clears the singleton so getInstance builds a new one for this test.
        MultiRoleHandler.instance = null;
        var startup = MultiRoleHandler.getInstance(RuntimeEnvironment.getApplication());
        var bundle = new Bundle();
        // Second is listed before First, yet First must run first as its dependency; the repeated
        // call below creates nothing again.
        for (var type : List.of(Second.class, First.class)) bundle.putString(type.getName(), "androidx.startup");
        startup.initializeStartupComponents(bundle);
        startup.initializeStartupComponents(bundle);
        assertEquals(List.of(First.class, Second.class), created);
        bundle.putString(Loop.class.getName(), "androidx.startup");
        var e = assertThrows(StartupException.class, () -> startup.initializeStartupComponents(bundle));
        assertTrue(e.getMessage().endsWith("Cycle detected."));
    }

    @Test
    public void loaderRunsOnItsNamedThreadUntilReleased() throws Exception {
        // The secondary of a handler built with name x is a loader whose thread is named after x.
        var loader = (LoaderExecutor) new MultiRoleHandler("x", 5).secondary;
        var thread = new FutureTask<>(() -> Thread.currentThread().getName());
        loader.execute(thread);
        assertEquals("ExoPlayer:Loader:x", thread.get(5, TimeUnit.SECONDS));
        loader.release();
        assertThrows(RejectedExecutionException.class, () -> loader.execute(thread));
    }

    @Test
    public void holderTextShowsValuesAndArrays() {
        var holder = new MultiRoleHandler("Name", 29);
        ((MultiValue) holder.primary).second = new MultiValue(18, "a", new MultiValue(18, new int[]{1, 2}, null, false), false);
        assertEquals("Name{a, [1, 2]}", holder.toString());
    }
}
