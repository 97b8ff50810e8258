package unnamed;

/** Gives the request builder the graph's request metadata. */
public record RequestProcessorAdapter(RequestMetadata metadata) {
}
