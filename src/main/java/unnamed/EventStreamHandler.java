/*
 * onListen receives the sink to emit into; onCancel takes no arguments.
 */
package unnamed;

/** The source behind an event channel: onListen starts a stream into the sink, onCancel ends it. */
public interface EventStreamHandler {
    void onListen(ChannelEventSink sink);

    void onCancel();
}
