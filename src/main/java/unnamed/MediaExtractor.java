/*
 * One container format's extractor: sniff decides by peeking whether the input is this format,
 * getSniffFailureDetails explains a failed sniff, and init connects the output the extracted data
 * goes to.
 */
package unnamed;

import java.io.EOFException;
import java.util.List;

/** Reads one container format. */
public interface MediaExtractor {
    /** Whether the input holds this format, judged by peeking only. */
    boolean sniff(StreamExtractorInput input) throws EOFException;

    /** Why the last sniff failed. */
    List<?> getSniffFailureDetails();

    /**
     * Gives the extractor the sink that receives its output.
     */
    void init(ExtractorOutputSink output);
}
