/*
 * Receives one reply that is already decoded to a value.
 */
package unnamed;

public interface ReplyCallback {
    void reply(Object reply);
}
