/*
 * Sits between a producer and a consumer shader program and passes frames on only as fast as the
 * consumer reports room. Each readiness signal either releases the oldest waiting frame or is
 * banked in capacity; incoming frames spend banked room or wait in the deque. Every hand-off is
 * submitted to the executor rather than run on the caller's thread. All public methods synchronize
 * on this, so the queue and capacity change together.
 */
package unnamed;

import android.util.Pair;

import java.util.ArrayDeque;

/** Feeds the consumer the frames it has room for, in order; the rest wait, and an end of stream goes once the frames before it have. */
public final class FrameQueueManager {
    private final GlContextProvider contextProvider;
    private final FrameShaderProgram consumer;
    private final ProcessingTaskExecutor executor;
    // A null texture marks the end of stream.
    private final ArrayDeque<Pair<TextureInfo, Long>> frames = new ArrayDeque<>();
    // Frames the consumer can take while none are queued.
    private int capacity;

    public FrameQueueManager(GlContextProvider contextProvider, FrameShaderProgram consumer, ProcessingTaskExecutor executor) {
        this.contextProvider = contextProvider;
        this.consumer = consumer;
        this.executor = executor;
    }

    /**
     * Called once per free slot in the consumer: the oldest waiting frame goes out, or, with
     * nothing waiting, the slot is banked.
     */
    public synchronized void onReadyToAcceptInputFrame() {
        final var next = frames.poll();
        if (next == null) {
            capacity++;
        } else {
            // An end of stream is only queued behind a frame, so the head polled here is a real
            // frame and the end of stream is drained just after it.
            pass(next.first, next.second);
            // An end of stream takes no room.
            while (!frames.isEmpty() && frames.peek().first == null) pass(frames.poll().first, 0);
        }
    }

    public synchronized void onFlush() {
        // Both banked room and waiting frames are dropped, so after a flush nothing passes until
        // the consumer signals readiness again.
        capacity = 0;
        frames.clear();
    }

    public synchronized void queueInputFrame(TextureInfo texture, long presentationTimeUs) {
        // Example: two readiness calls on an empty queue leave capacity 2; the next two frames
        // pass straight through and a third waits in the deque.
        if (capacity > 0) {
            capacity--;
            pass(texture, presentationTimeUs);
        } else {
            frames.add(Pair.create(texture, presentationTimeUs));
        }
    }

    public synchronized void signalEndOfStream() {
        // The end of stream passes at once only when no frame waits, so it can never overtake
        // queued frames; it never spends capacity.
        if (frames.isEmpty()) {
            pass(null, 0);
        } else {
            frames.add(Pair.create(null, 0L));
        }
    }

    private void pass(TextureInfo texture, long presentationTimeUs) {
        // The true flag is passed to the executor as is; the end of stream becomes a method
        // reference and a frame a lambda capturing its texture and time.
        executor.submit(texture == null
                ? consumer::signalEndOfCurrentInputStream
                : () -> consumer.queueInputFrame(contextProvider, texture, presentationTimeUs), true);
    }
}
