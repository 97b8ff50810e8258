/*
 * Deletes a file or a whole directory tree depth-first, so each directory is emptied before its
 * own delete is tried.
 */
package unnamed;

import java.io.File;

public final class FileUtil {
    /** Deletes file, or a directory and all in it. */
    public static void deleteRecursively(File file) {
        // listFiles gives null for a plain file or an unreadable directory, and then only the file
        // itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // A non-empty directory cannot be deleted, which is why this runs after the children.
        file.delete();
    }
}
