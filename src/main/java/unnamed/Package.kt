/*
 * Callable that does one package job for a method call. Unpacking is handed to the handler.
 * Packing writes a zip into the activity's cache directory. Any kind other than 1 packs.
 */
package unnamed

import android.app.Activity
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Callable
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The "sksm/package" work run off the main thread: kind 1 unpacks ("uri" into directory "dir")
 * and answers the project text; kind 0 packs "project" and the "media" locations into the cache
 * file "name" and answers its path.
 */
class PackageTask(val handler: MultiTaskHandler, val call: MultiValue, val kind: Int) : Callable<Any?> {
    override fun call(): Any? {
        if (kind == 1) {
            return handler.unpackPackage(Uri.parse(call.argument("uri") as String), File(call.argument("dir") as String))
        }
        // An existing file of that name is truncated and rewritten.
        val file = File((handler.owner as Activity).cacheDir, call.argument("name") as String)
        // use closes the stream even when a step throws, and closing writes out the finished zip.
        ZipOutputStream(FileOutputStream(file)).use { zip ->
            zip.putNextEntry(ZipEntry("projet.sksm"))
            zip.write((call.argument("project") as String).toByteArray(Charsets.UTF_8))
            // Media entries are named by their last path segment, so two locations sharing a file
            // name make a duplicate entry, which ZipOutputStream rejects with an exception.
            for (location in call.argument("media") as List<*>) {
                location as String
                // Read back by unpackPackage under the target's media/ directory.
                zip.putNextEntry(ZipEntry("media/" + File(Uri.parse(location).path ?: location).name))
                // A location the handler cannot open (a null stream) leaves its entry empty; an
                // opened stream is closed after copying.
                handler.openStream(location)?.use { it.copyTo(zip) }
            }
        }
        return file.path
    }
}
