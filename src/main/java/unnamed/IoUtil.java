/*
 * Small stream and equality helpers.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public final class IoUtil {
    public static boolean areEqual(Object a, Object b) {
        // Null-safe: two nulls are equal, and one null is unequal to anything else.
        return Objects.equals(a, b);
    }

    public static void copyTo(InputStream in, OutputStream out, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        // Reads until read returns -1, writing only the bytes read in each pass; neither stream is
        // closed here.
        for (int read; (read = in.read(buffer)) >= 0; ) {
            out.write(buffer, 0, read);
        }
    }
}
