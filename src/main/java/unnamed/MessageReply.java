/*
 * One-method callback used in both directions, so replies share a type.
 */
package unnamed;

import java.nio.ByteBuffer;

/** Carries a binary answer: the app's answer to Dart, or Dart's answer to the app. */
public interface MessageReply {
    void reply(ByteBuffer reply);
}
