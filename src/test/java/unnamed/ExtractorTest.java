/*
 * Tests choosing a MediaExtractor by sniffing the stream, and a wrapper around codec factories. A
 * accepts a stream whose first byte equals the first letter of its runtime class name, so A
 * matches "A" and its subclass B matches "B", and init counts how often each is set up. prepare
 * feeds a string as the stream, with 7 passed as the position and the string's length as the
 * length.
 */
package unnamed;

import static org.junit.Assert.*;

import android.net.Uri;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.io.*;
import java.lang.reflect.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ExtractorTest {
    static class A implements MediaExtractor {
        int inits;

        /**
         * Peeks the first byte and compares it with the first letter of the class's simple name.
         */
        public boolean sniff(StreamExtractorInput input) throws EOFException {
            byte[] first = {0};
            input.peekFully(first, 0, 1);
            return first[0] == getClass().getSimpleName().charAt(0);
        }

        public List<?> getSniffFailureDetails() { return List.of(getClass().getSimpleName()); }
        public void init(ExtractorOutputSink output) { inits++; }
    }

    static class B extends A {}

    static MultiRoleHandler prepare(MultiRoleHandler handler, String data) throws Exception {
        handler.prepareExtractor(new ByteArrayInputStream(data.getBytes())::read, Uri.EMPTY, Map.of(), 7, data.length(), null);
        return handler;
    }

    static MultiRoleHandler prepare(String data, MediaExtractor... extractors) throws Exception {
        return prepare(new MultiRoleHandler(0, (ExtractorFactory) (uri, headers) -> extractors), data);
    }

    @Test
    public void matchingExtractorIsChosenOnceWithoutMovingThePosition() throws Exception {
        A a = new A(), b = new B();
        var handler = prepare("B", a, b);
        // Sniffing leaves the position at 7.
        assertEquals(7, handler.getCurrentPosition());
        // Preparing again with data "A" keeps B, which is not set up a second time, and A is never
        // initialised.
        prepare(handler, "A");
        assertSame(b, handler.primary);
        assertEquals(List.of(0, 1), List.of(a.inits, b.inits));
    }

    @Test
    public void noMatchNamesEveryExtractor() {
        var e = assertThrows(UnrecognizedFormatException.class, () -> prepare("z", new A(), new B()));
        // With no match, the message lists every extractor's simple name and the failure details
        // are gathered in the same order.
        assertEquals("None of the available extractors (A, B) could read the stream.", e.getMessage());
        assertEquals(List.of("A", "B"), e.sniffFailures);
    }

    @Test
    public void codecWrapperKeepsTheLastNames() throws Exception {
        // The proxy answers no-argument calls with whether the method name starts with "audio",
        // and other calls with a wrapper whose name is the method name.
        var wrapper = new MultiRoleHandler(0, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{CodecDecoderFactory.class, CodecEncoderFactory.class},
                (proxy, method, args) -> args == null ? method.getName().startsWith("audio") : (MediaCodecWrapper) method::getName));
        wrapper.createVideoDecoder(null, null, false, null);
        wrapper.createAudioEncoder(null, null);
        // extra keeps the last decoder's name, primary the last encoder's, and audioNeedsEncoding
        // is true because its name starts with "audio".
        assertEquals(List.of("createVideoDecoder", "createAudioEncoder", true), List.of(wrapper.extra, wrapper.primary, wrapper.audioNeedsEncoding()));
    }
}
