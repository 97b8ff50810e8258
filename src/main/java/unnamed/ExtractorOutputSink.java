package unnamed;

/** Where an extractor puts what it reads. */
public interface ExtractorOutputSink {
}
