/*
 * Static wrappers over android.os.Trace: a check for whether tracing is on, and a trimmer for
 * section names.
 */
package unnamed;

import android.os.Trace;

public final class TraceUtil {
    private TraceUtil() {
    }

    public static boolean isEnabled() {
        return Trace.isEnabled();
    }

    /** Trace.beginSection refuses names longer than 127 characters, so longer ones are cut. */
    public static String sectionName(String name) {
        return name.length() <= 127 ? name : name.substring(0, 127);
    }
}
