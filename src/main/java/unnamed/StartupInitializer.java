/*
 * create builds the component from a Context; dependencies names the initializer classes it relies
 * on.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/** A component named in the manifest's startup meta-data; its dependencies are created first. */
public interface StartupInitializer {
    Object create(Context context);

    List<Class<?>> dependencies();
}
