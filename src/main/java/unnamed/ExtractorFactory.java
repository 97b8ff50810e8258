/*
 * Picks extractors for a URI, with response headers given as name-to-value lists.
 */
package unnamed;

import android.net.Uri;

import java.util.List;
import java.util.Map;

public interface ExtractorFactory {
    MediaExtractor[] createExtractors(Uri uri, Map<String, ? extends List<String>> responseHeaders);
}
