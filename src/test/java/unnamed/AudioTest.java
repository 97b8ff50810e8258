/*
 * Exercises MultiRoleHandler and MultiTaskHandler constructors that each take on a different audio
 * role: a codec set behind a loudness controller, a chain of processing stages, listeners on an
 * AudioTrack and on a context's device id, and the building of AudioSettings from a source config,
 * a profile and a rate ratio. Each test builds the handler, drives it through platform calls or
 * Robolectric shadows, and reads back the fields the handler exposes.
 */
package unnamed;

import static org.junit.Assert.*;

import android.companion.virtual.*;
import android.media.*;
import android.os.*;
import android.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.lang.ref.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    @Test
    public void resetKeepsAcceptedCodecsAndRemovalDropsOne() throws Exception {
        var format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, 2);
        // Both names are registered with the shadow codec list so createByCodecName can find them,
        // and only "enc" is marked as an encoder.
        for (var name : List.of("dec", "enc")) ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(name.equals("enc")).build());
        var decoder = MediaCodec.createByCodecName("dec");
        decoder.configure(format, null, null, 0);
        var loudness = new MultiRoleHandler(27);
        // With this constructor the primary field is the live codec set, so codecs added here are
        // the ones the reset walks.
        var codecs = (Set<MediaCodec>) loudness.primary;
        codecs.addAll(List.of(decoder, MediaCodec.createByCodecName("enc")));
        // The platform's controller refuses encoders.
        loudness.resetLoudnessController(7);
        assertEquals(Set.of(decoder), codecs);
        // Removing the decoder leaves the set empty, since the encoder was already dropped by the
        // reset.
        loudness.removeMediaCodec(decoder);
        assertTrue(codecs.isEmpty());
    }

    @Test
    public void chainEndsWithItsTwoStages() {
        var given = new AudioProcessingStage() {};
        var chain = new MultiRoleHandler(new AudioProcessingStage[]{given});
        // The chain's secondary array holds the given stage first and then the handler's own
        // primary and extra stages, in that order.
        assertArrayEquals(new Object[]{given, chain.primary, chain.extra}, (Object[]) chain.secondary);
    }

    @Test
    public void streamEventAndDeviceIdReachTheirOwners() throws Exception {
        var format = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build();
        var attributes = new AudioAttributes.Builder().build();
        // Offload support is declared for this exact format and attributes so that the builder
        // accepts setOffloadedPlayback(true).
        ShadowAudioSystem.setDirectPlaybackSupport(format, attributes, AudioManager.DIRECT_PLAYBACK_OFFLOAD_SUPPORTED);
        var track = new AudioTrack.Builder().setAudioFormat(format).setAudioAttributes(attributes).setOffloadedPlayback(true).build();
        var events = new HashSet<Integer>();
        // The buffer event is recorded as -1 so it can share one set with the device id.
        new MultiRoleHandler(new AudioTrackHolder(track) { public void onBufferEmptying() { events.add(-1); } });
        var context = RuntimeEnvironment.getApplication();
        new MultiRoleHandler(new DeviceIdOwner(new Clock(), Looper.getMainLooper()) {
            public void onDeviceIdChanged(int deviceId) { events.add(deviceId); }
        }, context);
        // postEventFromNative is private in AudioTrack, so reflection is used to raise the native
        // event the holder listens for.
        var post = AudioTrack.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class, int.class, Object.class);
        post.setAccessible(true);
        // Native event 9: the offloaded track can take more data.
        post.invoke(null, new WeakReference<>(track), 9, 0, 0, null);
        // Creating a virtual device yields a fresh device id, and updating the application context
        // to it should reach onDeviceIdChanged.
        int device = context.getSystemService(VirtualDeviceManager.class).createVirtualDevice(1, new VirtualDeviceParams.Builder().build()).getDeviceId();
        context.updateDeviceId(device);
        // Callbacks can arrive later on the main looper, so the loop idles it every 10 ms for up
        // to 500 rounds, about five seconds, and stops once both events are in.
        for (int i = 0; i < 500 && events.size() < 2; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Set.of(-1, device), events);
    }

    @Test
    public void settingsUseResolvedRatesAndNameBadFields() {
        // The capture rate is the profile's 44100 times the ratio 2/1, giving 88200, while
        // encoding keeps 44100; the source 5 and format 2 are not passed in here.
        AudioSettings settings = (AudioSettings) new MultiRoleHandler(new AudioSourceConfig(), new AudioProfileInfo(44100, 1), new Rational(2, 1)).get();
        assertEquals(List.of(5, 88200, 44100, 1, 2),
                List.of(settings.audioSource, settings.captureSampleRate, settings.encodeSampleRate, settings.channelCount, settings.audioFormat));
        // audioFormat -1 is unset; rates must be positive.
        var e = assertThrows(IllegalArgumentException.class, () -> new MultiTaskHandler(-1, 5, 0, 8000, 1, 0).buildAudioConfig());
        // Only the two failing fields are named, each after a space, in this order.
        assertEquals("Required settings missing or non-positive: captureSampleRate audioFormat", e.getMessage());
    }
}
