package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.media.metrics.LogSessionId;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.text.Selection;
import android.util.Base64;
import android.util.Log;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.Surface;

import com.carritech.sk_smart_media.MainActivity;
import com.carritech.sk_smart_media.R;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Each interface is served by a different role; most overrides assume that the slots hold that
 * role's objects.
 */
public final class MultiRoleHandler implements ConfigSupplier, CodecDecoderFactory, CodecEncoderFactory, ShaderInputListener, ShaderOutputListener, ObservableSource, ZoomCompat, MessageHandler, CallHandler, ResultCallback, FutureResolver, RequestSubmitter {

    // Singleton instance
    public static volatile MultiRoleHandler instance;
    /**
     * Monitor taken by getInstance so only one thread can create the shared instance; the instance
     * field is volatile so the unlocked first check sees a fully built object.
     */
    public static final Object lock = new Object();

    public static final RetryAction timeoutRangeA = new RetryAction(0x8000000000000001L, 2);
    public static final RetryAction timeoutRangeB = new RetryAction(-9223372036854775807L, 3);

    /**
     * Role selector read by onSuccess, onError and toString; the loader constructor overwrites it
     * with 1 whatever value was passed.
     */
    public int kind;
    /**
     * Role-specific slot: for example the shader program, the chosen extractor, the
     * redispatched-key set, the audio codec set, the last crop rect or a channel name.
     */
    public Object primary;
    /**
     * Role-specific slot fixed at construction: for example the component cache map, a stream
     * handler, a messenger, a wrapped factory or an Activity.
     */
    public final Object secondary;
    /**
     * Role-specific slot: for example a Context, a codec, a view, the worker executor, a loudness
     * controller or the camera active array.
     */
    public Object extra;

    /**
     * Kind 29 builds the string helper read by toString; any other kind builds a single-thread
     * loader executor whose thread name ends in the given string.
     */
    public MultiRoleHandler(String secondary, int kind) {
        this.kind = kind;
        switch (kind) {
            case 29:
                // primary and extra start out pointing at the same MultiValue, and toString walks
                // the chain reached through primary.second.
                extra = primary = new MultiValue(18, false);
                this.secondary = secondary;
                return;
            default:
                {
                    String threadName = "ExoPlayer:Loader:".concat(secondary);
                    String platformTag = PlatformUtil.tag;
                    // The executor has exactly one thread, so loads submitted through
                    // LoaderExecutor run one at a time in submission order.
                    ExecutorService service = Executors.newSingleThreadExecutor(new NamedThreadFactory(threadName, 2));
                    MultiRoleCallback releaser = new MultiRoleCallback(17);
                    // Every non-29 call of this constructor ends up as kind 1, not the kind passed
                    // in.
                    this.kind = 1;
                    this.secondary = new LoaderExecutor(service, releaser);
                    return;
                }
        }
    }

    /**
     * Lazily creates one shared startup-initializer instance (kind 0) with double-checked locking;
     * later calls return the same object and ignore their context argument.
     */
    public static MultiRoleHandler getInstance(Context context) {
        // First check: avoid synchronization overhead if already initialized
        if (instance == null) {
            synchronized (lock) {
                // Second check: only initialize if it's still null
                if (instance == null) {
                    // Kind 0 keeps only the application context, so the shared instance holds no
                    // reference to the caller's Activity.
                    instance = new MultiRoleHandler(context, 0);
                }
            }
        }
        return instance;
    }

    /**
     * Writes the bitmap as JPEG at quality 92 to a zero-padded name, e.g. index 7 gives
     * img_00007.jpg, and then recycles it, so the caller must not use the bitmap afterwards.
     */
    public static File saveBitmapAsJpeg(Bitmap bitmap, File workDir, int index) throws IOException {
        File file = new File(workDir, String.format("img_%05d.jpg", index));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 92, out);
        }
        // Recycling happens after the stream has closed, which keeps the compress call valid; if
        // compress throws, the bitmap is left unrecycled.
        bitmap.recycle();
        return file;
    }

    /**
     * Loads the whole input as interleaved 16-bit PCM, reverses the order of its frames, writes
     * the result as a PCM WAV file and then deletes the input. Whole frames are moved, so each
     * sample keeps its byte order and its channel position within the frame.
     */
    public static final void reverseAudioFileToWav(
            MultiRoleHandler owner,
            File input,
            int codecSampleRate,
            int channelCount,
            File output
    ) throws IOException {
        // One frame is one 16-bit sample per channel: stereo gives 4 bytes, mono 2.
        int align = channelCount * 2;           // PCM 16 bits
        byte[] data;
        try (FileInputStream in = new FileInputStream(input)) {
            long length = input.length();
            // A Java array can hold at most Integer.MAX_VALUE bytes, so larger files are rejected
            // before the allocation is tried.
            if (length > 2147483647L) {
                throw new OutOfMemoryError("File " + input + " is too big (" + length + " bytes) to fit in memory.");
            }
            int size = (int) length;
            data = new byte[size];
            int remaining = size;
            int offset = 0;
            // read may return fewer bytes than requested, so the loop continues until the buffer
            // is full or the stream reports end of input.
            while (remaining > 0) {
                int read = in.read(data, offset, remaining);
                if (read < 0) {
                    break;
                }
                remaining -= read;
                offset += read;
            }
            // The file shrank during reading, so the array is trimmed to the bytes that were
            // actually read.
            if (remaining > 0) {
                data = Arrays.copyOf(data, offset);
            } else {
                // The file grew while reading; collect the rest.
                int next = in.read();
                if (next != -1) {
                    // Extra bytes are collected in a growable buffer seeded with the byte already
                    // consumed by the probe read.
                    GrowableByteStream overflow = new GrowableByteStream(8193);
                    overflow.write(next);
                    IoUtil.copyTo(in, overflow, 8192);
                    int total = overflow.size() + size;
                    // A negative total means that adding the overflow to the original size wrapped
                    // past the int range.
                    if (total < 0) {
                        throw new OutOfMemoryError("File " + input + " is too big to fit in memory.");
                    }
                    byte[] tail = overflow.getBuffer();
                    data = Arrays.copyOf(data, total);
                    System.arraycopy(tail, 0, data, size, overflow.size());
                }
            }
        }
        // Integer division drops a trailing partial frame; e.g. 10 bytes of stereo data (4-byte
        // frames) gives 2 frames and the last 2 bytes are lost.
        int frameCount = data.length / align;
        byte[] reversed = new byte[frameCount * align];
        for (int i = 0; i < frameCount; i++) {
            // Frame i of the output is frame frameCount-1-i of the input, e.g. with 3 frames the
            // order 0,1,2 becomes 2,1,0.
            System.arraycopy(
                    data, (frameCount - 1 - i) * align,
                    reversed, i * align,
                    align
            );
        }
        int dataSize = reversed.length;
        // A canonical WAV header is 44 bytes, and RIFF integers are little-endian.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put(("RIFF").getBytes(TextCharsets.DEFAULT));
        // The RIFF size excludes the 8-byte RIFF id and size fields: 36 remaining header bytes
        // plus the audio data.
        header.putInt(36 + dataSize);
        header.put(("WAVE").getBytes(TextCharsets.DEFAULT));
        header.put(("fmt ").getBytes(TextCharsets.DEFAULT));
        // A plain PCM fmt chunk has 16 bytes of body, and format code 1 on the next line means
        // uncompressed PCM.
        header.putInt(16);
        header.putShort((short) 1);
        header.putShort((short) channelCount);
        header.putInt(codecSampleRate);
        // The byte rate is sample rate times frame size, e.g. 44100 Hz stereo gives 44100 * 4 =
        // 176400 bytes per second.
        header.putInt(codecSampleRate * align);
        header.putShort((short) align);
        header.putShort((short) 16);
        header.put(("data").getBytes(TextCharsets.DEFAULT));
        header.putInt(dataSize);
        try (FileOutputStream out = new FileOutputStream(output)) {
            out.write(header.array());
            out.write(reversed);
        }
        // The input is removed only after the output stream has closed without error; if any step
        // throws first, the input file stays on disk.
        input.delete();
    }

    /**
     * Forwards an accessibility action for the given semantics node to the FlutterJNI stored by
     * the kind 2 constructor.
     */
    public void dispatchSemanticsAction2(int id, AccessibilityAction action) {
        FlutterJNI target = (FlutterJNI) this.primary;
        target.dispatchSemanticsAction(id, action);
    }

    /**
     * Same as dispatchSemanticsAction2, but also passes the action's argument data to the engine.
     */
    public void dispatchSemanticsActionWithData(int id, AccessibilityAction action, Serializable data) {
        FlutterJNI target = (FlutterJNI) this.primary;
        target.dispatchSemanticsAction(id, action, data);
    }

    /**
     * Creates a startup component and its dependencies depth-first, caching each result in the
     * secondary map so it is created once. hashSet holds the classes whose creation is still in
     * progress along the current path; meeting one of them again means a dependency cycle, e.g. A
     * depends on B and B depends on A.
     */
    public Object initializeComponent(Class<?> componentClass, HashSet<Class<?>> hashSet) {
        HashMap container = (HashMap) this.secondary;
        boolean b = TraceUtil.isEnabled();
        try {
            if (b) {
                Trace.beginSection(TraceUtil.sectionName(componentClass.getSimpleName()));
            }
            if (hashSet.contains(componentClass)) {
                // This throw sits outside the inner try, but an enclosing recursive call catches
                // it in its own catch and wraps it in StartupException.
                throw new IllegalStateException("Cannot initialize " + componentClass.getName() + ". Cycle detected.");
            }
            if (container.containsKey(componentClass)) {
                return container.get(componentClass);
            }
            // The class is marked as in progress before its dependencies are resolved, which is
            // how a cycle back to it is detected.
            hashSet.add(componentClass);
            try {
                StartupInitializer component = (StartupInitializer) componentClass.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                List dependencies = component.dependencies();
                if (!dependencies.isEmpty()) {
                    // Dependencies are created first so that create below can rely on them already
                    // being in the cache.
                    for (Class<?> cls : (List<Class<?>>) dependencies) {
                        if (!container.containsKey(cls)) {
                            initializeComponent(cls, hashSet);
                        }
                    }
                }
                // Components are created with the context kept in extra, which for the default
                // constructor is the application context.
                Object b2 = component.create((Context) this.extra);
                // A class leaves the in-progress set only on success; after a failure the
                // exception propagates and the set is not cleaned up.
                hashSet.remove(componentClass);
                container.put(componentClass, b2);
                return b2;
            } catch (Throwable th) {
                throw new StartupException(th);
            }
        } finally {
            Trace.endSection();
        }
    }

    @Override
    public void handleEventChannelMessage(ByteBuffer byteBuffer, MessageReply reply) {
        // The kind 15 constructor sets these slots: secondary is the user stream handler, extra
        // the channel, and primary an AtomicReference holding the active sink or null.
        final var mStreamHandler = (EventStreamHandler) this.secondary;
        final var mMethodChannel = (PlatformChannel) this.extra;
        final var mAtomicref = (AtomicReference) this.primary;
        final var name = mMethodChannel.name;
        final var mCodec = mMethodChannel.codec;

        // Decode the incoming bytes into a method call
        MultiValue call = mCodec.decodeMethodCall(byteBuffer);
        String method = (String) call.first;

        if (method.equals("listen")) {

            ChannelEventSink streamSink = new ChannelEventSink(this);
            // getAndSet swaps in the new sink atomically; a non-null old value means a stream was
            // already open, so its handler is cancelled before the new listen begins.
            if (mAtomicref.getAndSet(streamSink) != null) {
                try {
                    mStreamHandler.onCancel();
                } catch (RuntimeException e) {
                    Log.e("EventChannel#" + name, "Failed to close existing event stream", e);
                }
            }

            // Supply the sink to the handler and report the successful start back to Dart
            try {
                mStreamHandler.onListen(streamSink);
                reply.reply(mCodec.encodeSuccess(null));
            }
            // Rollback to inactive state if something unexpected happens
            catch (RuntimeException e) {
                // Clearing the reference leaves the channel with no active stream, so a later
                // cancel replies "No active stream to cancel".
                mAtomicref.set(null);
                Log.e("EventChannel#" + name, "Failed to open event stream", e);
                reply.reply(mCodec.encodeError("error", e.getMessage(), null));
            }

        } else if (method.equals("cancel")) {
            // Only a stream that is currently open can be cancelled; the reference is cleared
            // before onCancel runs, even if onCancel then throws.
            if (mAtomicref.getAndSet(null) != null) {
                try {
                    mStreamHandler.onCancel();
                    reply.reply(mCodec.encodeSuccess(null));
                } catch (RuntimeException e) {
                    Log.e("EventChannel#" + name, "Failed to close event stream", e);
                    reply.reply(mCodec.encodeError("error", e.getMessage(), null));
                }
            } else {
                reply.reply(mCodec.encodeError("error", "No active stream to cancel", null));
            }

        } else {
            // A null reply tells the caller that this channel does not handle the method.
            reply.reply(null);
        }
    }

    /**
     * Draws every layer onto the destination framebuffer with alpha blending, each with its own
     * transformation matrix and alpha scale. The shader program is built on the first call and
     * kept in primary for later calls.
     */
    public void drawTextureLayers(RegularList layers, final TextureInfo dstSize) throws FrameProcessingException {
        if (this.primary == null) {
            try {
                this.primary =
                        new ShaderProgram(
                                (Context) this.extra,
                                "shaders/vertex_shader_transformation_es2.glsl",
                                "shaders/fragment_shader_alpha_scale_es2.glsl");
                ((ShaderProgram) this.primary).setVertexPositions(CoreUtil.getNormalizedCoordinateBounds());
                ((ShaderProgram) this.primary)
                        .setFloatsUniform(
                                "uTexTransformationMatrix",
                                CoreUtil.createIdentityMatrix()); // Default to identity matrix.
            } catch (IOException e) {
                // Shader asset loading failures are reported as frame-processing errors; primary
                // remains null, so the next call tries again.
                throw new FrameProcessingException(e);
            }
        }
        final var mTransformer = (OverlayMatrixProvider) this.secondary;
        CoreUtil.focusFramebuffer(dstSize.fboId, dstSize.width, dstSize.height);
        // The output size is stored before the loop because getTransformationMatrix computes each
        // layer's matrix against it.
        mTransformer.frameSize = new FrameSize(dstSize.width, dstSize.height);
        CoreUtil.clearBuffers();
        final var spriteProgram = (ShaderProgram) this.primary;
        spriteProgram.use();

        // 3042 is GL_BLEND; the blend function uses source alpha over one minus source alpha for
        // colour, and one with one minus source alpha for the alpha channel.
        GLES20.glEnable(3042);
        GLES20.glBlendFuncSeparate(770, 771, 1, 771);
        CoreUtil.checkGlError();

        // Layers are drawn from the last index down to 0, so the layer at index 0 is drawn last
        // and ends up on top.
        for (int i = layers.count - 1; i >= 0; --i) {
            final var layer = (LayerFrame) layers.get(i);
            final var mInputImage = layer.frame;
            spriteProgram.setSamplerUniform("uTexSampler", mInputImage.texture.texId, 0);
            final var layerSettings = layer.settings;
            spriteProgram.setFloatsUniform(
                    "uTransformationMatrix",
                    mTransformer.getTransformationMatrix(
                            new FrameSize(mInputImage.texture.width, mInputImage.texture.height), layerSettings));

            spriteProgram.setFloatUniform("uAlphaScale", layerSettings.getAlphaScale());

            spriteProgram.bindAttributesAndUniforms();
            // Mode 5 is GL_TRIANGLE_STRIP, and 4 vertices draw the full-screen quad set up by the
            // normalized coordinate bounds.
            GLES20.glDrawArrays(5, 0, 4);
            CoreUtil.checkGlError();
        }
        GLES20.glDisable(3042);
        CoreUtil.checkGlError();
    }

    /**
     * Returns the read position of the input created by prepareExtractor, or -1 before the first
     * call.
     */
    public long getCurrentPosition() {
        StreamExtractorInput container = (StreamExtractorInput) this.extra;
        if (container != null) {
            return container.position;
        }
        return -1L;
    }

    /**
     * Routes a key event first to the key responders; events found in the redispatch set are ones
     * this object sent to the root view itself. Returning false for them lets the view hierarchy
     * handle them normally instead of starting another pass.
     */
    public boolean dispatchKeyEvent2(KeyEvent event) {
        var channels = (KeyResponder[]) this.secondary;
        HashSet<KeyEvent> data = (HashSet<KeyEvent>) this.primary;

        if (data.remove(event)) {
            return false;
        }

        // With responders present the event is reported as handled at once, and their answers are
        // gathered by the shared KeyReplyTracker.
        if (channels.length > 0) {
            // If a channel claims to handle the event, don't have the Flutter text field handle it.
            var unhandledCallback = new KeyReplyTracker(this, event);
            for (KeyResponder channel : channels) {
                var ownedErrorCallback = new ResponseCallback(unhandledCallback);
                channel.handleEvent(event, ownedErrorCallback);
            }
            return true;
        }

        // With no responders the event goes straight to the text-insertion fallback.
        insertCharacterFromKey(event);
        return true;
    }

    /**
     * Selects an extractor for the stream and hands it the output sink. A new input wrapper at
     * inputPosition is created on every call, but an extractor already chosen by an earlier call
     * is kept and not sniffed again.
     */
    public void prepareExtractor(DataReader dataSource,
                                 Uri uri,
                                 Map<String, ? extends List<String>> responseHeaders,
                                 long inputPosition,
                                 long inputLength,
                                 ExtractorOutputSink output) throws UnrecognizedFormatException {
        this.extra = new StreamExtractorInput(dataSource, inputPosition, inputLength);
        final var input = (StreamExtractorInput) this.extra;

        if (this.primary != null) {
            return;
        }

        // With exactly one candidate no sniffing happens and that extractor is used directly.
        final var extractors = ((ExtractorFactory) this.secondary).createExtractors(uri, responseHeaders);

        MiscUtil.checkNonNegative("expectedSize", extractors.length);
        final var failures = new ListBuilder(extractors.length);

        if (extractors.length != 1) {
            for (MediaExtractor extractor : extractors) {
                try {
                    // The first extractor whose sniff returns true wins; later candidates are
                    // never tried.
                    if (extractor.sniff(input)) {
                        this.primary = extractor;
                        break;
                    }

                    // Detail records from each rejected sniff are gathered for the exception
                    // thrown when none matches.
                    failures.addAll(extractor.getSniffFailureDetails());
                } catch (EOFException e) {
                    // Input ended while sniffing; try the next extractor.
                } finally {
                    // A failed sniff may only peek, never consume, so the read position must still
                    // equal inputPosition; peekPosition is reset so the next candidate sniffs from
                    // the same byte.
                    CommonUtil.checkState(this.primary != null || input.position == inputPosition);
                    input.peekPosition = 0;
                }
            }

            if (this.primary == null) {
                final var joiner = new TextHelper(", ", 4);

                final var names =
                        CoreUtil.transformList(ListFactory.copyOf(extractors), new SharedFunction(21)).iterator();
                final var extractorNames = new StringBuilder();

                joiner.appendTo(extractorNames, names);
                // The message lists every candidate name joined with ", ", produced by mapping
                // each extractor through the shared function.
                final var message = "None of the available extractors (" + extractorNames.toString() + ") could read the stream.";

                uri.getClass();

                throw new UnrecognizedFormatException(message, failures.build());
            }
        } else {
            this.primary = extractors[0];
        }

        ((MediaExtractor) this.primary).init(output);
    }

    /**
     * Reports whether primary has been set, by casting it to LoadTask and testing for null.
     */
    public boolean isExtractorReady() {
        final var loadTask = (LoadTask) this.primary;
        return loadTask != null;
    }

    /**
     * Fallback text handling for a key event: it moves the cursor, runs the editor action, or
     * inserts the typed character into the current editable. If none of these applies, the event
     * is sent to the root view, with a record kept so that dispatchKeyEvent2 lets it through.
     */
    public void insertCharacterFromKey(KeyEvent event) {
        final var mPendingRedispatches = (HashSet<KeyEvent>) this.primary;
        final var view = (FlutterViewHost) this.extra;
        if (view == null) {
            return;
        }
        final var textInputPlugin = view.textInputPlugin;
        var isCharacterInserted = false;

        if (textInputPlugin.mImm.isAcceptingText()) {
            final var mEditable = textInputPlugin.lastInputConnection;

            if (mEditable != null) {
                final var mSpannableStringBuilder = mEditable.editable;
                // Action 0 is ACTION_DOWN; key-up events never edit the text.
                if (event.getAction() == 0) {
                    // 21, 22, 19 and 20 are the D-pad left, right, up and down key codes, and
                    // Shift extends the selection.
                    if (event.getKeyCode() == 21) {
                        isCharacterInserted = mEditable.handleHorizontalMovement(/*isLeft=*/ true, event.isShiftPressed());
                    } else if (event.getKeyCode() == 22) {
                        isCharacterInserted = mEditable.handleHorizontalMovement(/*isLeft=*/ false, event.isShiftPressed());
                    } else if (event.getKeyCode() == 19) {
                        isCharacterInserted = mEditable.handleVerticalMovement(/*isUp=*/ true, event.isShiftPressed());
                    } else if (event.getKeyCode() == 20) {
                        isCharacterInserted = mEditable.handleVerticalMovement(/*isUp=*/ false, event.isShiftPressed());
                    } else if ((event.getKeyCode() == 66 || event.getKeyCode() == 160)
                            && (mEditable.editorInfo.inputType & 131072) == 0) {
                        // Enter on a single-line field triggers the editor action.
                        final var outAttrs = mEditable.editorInfo;
                        // Masking with 255 keeps the IME action bits of imeOptions, e.g. search or
                        // done.
                        final var action = outAttrs.imeOptions & 255;
                        mEditable.performEditorAction(action);
                        isCharacterInserted = true;
                    } else {
                        final var selectionStart = Selection.getSelectionStart(mSpannableStringBuilder);
                        final var selectionEnd = Selection.getSelectionEnd(mSpannableStringBuilder);

                        var codePoint = event.getUnicodeChar();

                        // A code point of 0 means the key produces no character, and negative
                        // selection bounds mean there is no cursor, so neither case inserts
                        // anything.
                        if (selectionStart >= 0 && selectionEnd >= 0 && codePoint != 0) {
                            // Select the min and max in case the selection is reversed.
                            final var selectionMin = Math.min(selectionStart, selectionEnd);
                            final var selectionMax = Math.max(selectionStart, selectionEnd);
                            // The batch groups delete, insert and cursor move so the input
                            // connection sees them as one edit.
                            mEditable.beginBatchEdit();
                            // Delete any highlighted text.
                            if (selectionMin != selectionMax) {
                                mSpannableStringBuilder.delete(selectionMin, selectionMax);
                            }
                            mSpannableStringBuilder.insert(selectionMin, String.valueOf((char) codePoint));
                            // Commit the cursor update.
                            mEditable.setSelection(selectionMin + 1, selectionMin + 1);
                            mEditable.endBatchEdit();
                            isCharacterInserted = true;
                        }
                    }
                }
            }
        }
        if (!isCharacterInserted) {
            // Re-dispatch the event and record it in an internal set to avoid this happening again and
            // causing an infinite loop.
            mPendingRedispatches.add(event);
            // Forward the unhandled event to the root View.
            view.getRootView().dispatchKeyEvent(event);

            // dispatchKeyEvent2 removes the event when it comes back through it; if the event is
            // still in the set, something in the view tree consumed it before it got there.
            if (mPendingRedispatches.remove(event)) {
                Log.w("KeyboardManager", "A redispatched key event was consumed before reaching KeyboardManager");
            }
        }
    }

    /**
     * Handles the clip channel: "still" and "reverse" run on the single-thread executor in extra,
     * so jobs run strictly in arrival order; any other method is reported as not implemented.
     */
    @Override
    public void onMethodCall(MultiValue call, CallResult result) {
        Executor executor = (ExecutorService) this.extra;

        String method = (String) call.first;
        if (method.equals("still")) {
            executor.execute(new BackgroundTask(this, call, result, 7));
        } else if (method.equals("reverse")) {
            // A missing uri, start, end or output argument throws NullPointerException on the
            // calling thread before any work is queued.
            String uri = (String) Objects.requireNonNull(call.argument("uri"));
            double startSec = ((Number) Objects.requireNonNull(call.argument("start"))).doubleValue();
            double endSec = ((Number) Objects.requireNonNull(call.argument("end"))).doubleValue();
            // Audio is included only when the argument is exactly Boolean.TRUE; a missing value
            // means false.
            boolean addAudio = IoUtil.areEqual(call.argument("audio"), Boolean.TRUE);
            String outputPath = (String) Objects.requireNonNull(call.argument("output"));
            File cacheDir = new File(((Activity) this.secondary).getCacheDir(), "envers");

            // The cache directory is wiped and recreated on the clip worker, after the tasks queued
            // before it, so a running reverse keeps its files; the new task starts on a clean one.
            executor.execute(() -> {
                FileUtil.deleteRecursively(cacheDir);

                cacheDir.mkdirs();
            });

            executor.execute(new ReverseClipTask(this, uri, startSec, endSec, cacheDir, addAudio, outputPath, result));
        } else {
            result.notImplemented();
        }
    }

    /**
     * Kind 13: forgets a task handle and decrements the pending count of its registry entry under
     * that entry's lock. The handle must have been registered, because getClass on a null key
     * throws NullPointerException.
     */
    public void removeTask(TaskHandle task) {
        TaskKey orderKey = (TaskKey) ((HashMap) secondary).remove(task);
        orderKey.getClass();
        final TaskRegistry registry = (TaskRegistry) extra;
        TaskEntry entry = registry.entries.get(orderKey);
        if (entry != null) {
            synchronized (entry) {
                entry.pendingCount--;
            }
        }
    }

    /**
     * The loudness controller is told only when the codec was in the tracked set and a controller
     * exists, so unknown codecs are ignored.
     */
    public void removeMediaCodec(MediaCodec codec) {

        final var mAudioCodecs = (HashSet<MediaCodec>) this.primary;
        final var mLoudnessCodecController = (LoudnessCodecController) this.extra;

        if (mAudioCodecs.remove(codec) && mLoudnessCodecController != null) {
            mLoudnessCodecController.removeMediaCodec(codec);
        }
    }

    /**
     * Kind 5: encodes the event with the codec in extra and sends it on the channel named in
     * primary; replies are wrapped only when a callback is given.
     */
    public void publishEvent(Object event, ReplyCallback result) {
        String name = (String) this.primary;
        ValueCodec mMessageCodec = (ValueCodec) this.extra;
        Messenger mBinaryMessenger = (Messenger) this.secondary;
        mBinaryMessenger.send(name, mMessageCodec.encodeMessage(event), result == null ? null : new ReplyWrapper(0, this, result));
    }

    /**
     * Replaces the loudness controller for a new player session and registers every tracked audio
     * codec with it. Codecs that the new controller refuses are dropped from the set, so the set
     * keeps listing only codecs the controller accepted.
     */
    public void resetLoudnessController(int playerSessionId) {

        final var previous = (LoudnessCodecController) extra;
        if (previous != null) {
            previous.close();
            // extra is cleared before the new controller is created, so if creation throws, extra
            // does not still point at the closed controller.
            extra = null;
        }

        final var mLoudnessCodecController =
                LoudnessControllers.create(playerSessionId, new LoudnessUpdateListener(this));
        extra = mLoudnessCodecController;

        final var mAudioCodecs = (HashSet<MediaCodec>) primary;
        final var mAudioCodecIt = mAudioCodecs.iterator();
        while (mAudioCodecIt.hasNext()) {
            var mediaCodec = mAudioCodecIt.next();
            if (!mLoudnessCodecController.addMediaCodec(mediaCodec)) mAudioCodecIt.remove();
        }
    }

    /**
     * A null handler unregisters the channel; otherwise the handler is wrapped before it is
     * registered under the channel name in primary.
     */
    public void setStreamHandler(IncomingHandler streamHandler) {
        var mStreamChannel = (String) this.primary;
        HandlerAdapter mStreamHandler = streamHandler != null ? new HandlerAdapter(6, this, streamHandler, false) : null;

        var mBinaryMessenger = (Messenger) this.secondary;
        mBinaryMessenger.setMessageHandler(mStreamChannel, mStreamHandler);
    }

    /**
     * Saves the frame closest to timeSec as a PNG at outputPath, creating parent directories, and
     * returns its path, width and height. The retriever is released in the finally block on every
     * path, including failures.
     */
    public Map extractVideoFrame(
            Uri inputFile, double timeSec, String outputPath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource((Activity) this.secondary, inputFile);

            // Seconds are converted to microseconds, e.g. 1.5 s becomes 1500000; OPTION_CLOSEST
            // asks for the exact frame rather than the nearest sync frame.
            Bitmap frame = retriever.getFrameAtTime((long) (timeSec * 1_000_000), MediaMetadataRetriever.OPTION_CLOSEST);

            if (frame == null)
                throw new IllegalStateException("aucune image à cet instant");

            File fin = new File(outputPath);
            File outputDirectory = fin.getParentFile();
            if (outputDirectory != null) outputDirectory.mkdirs();

            try (FileOutputStream out = new FileOutputStream(fin)) {
                // PNG is lossless, so the quality argument has no effect on the output.
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            Map result = MapUtil.mapOf(new ValuePair[]{
                    new ValuePair("path", fin.getPath()),
                    new ValuePair("width", frame.getWidth()),
                    new ValuePair("height", frame.getHeight())
            });
            // Width and height are read into the map before the bitmap is recycled.
            frame.recycle();
            return result;
        } finally {
            retriever.release();
        }
    }

    /**
     * Success callback for the secure-storage steps. Kind 19 reads and decrypts a value, 20
     * recovers a key and prepares preferences, 21 installs them and continues, 22 finishes
     * biometric unlock, and any other kind runs the pending method call.
     */
    @Override
    public void onSuccess(Object result) {
        boolean available = false;
        switch (kind) {
            case 19:
                {
                    StorageCipher cipher = (StorageCipher) result;
                    String key = (String) this.primary;
                    SecureStorage storage = (SecureStorage) this.extra;
                    ResultForwarder forwarder = (ResultForwarder) secondary;
                    try {
                        String encoded = storage.preferences.getString(key, null);
                        String value;
                        // A missing preference yields null instead of an error.
                        if (encoded == null) {
                            value = null;
                        } else {
                            byte[] bytes = cipher.decrypt(Base64.decode(encoded, 0));
                            value = new String(bytes, SecureStorage.CHARSET);
                        }
                        forwarder.onSuccess(value);
                    } catch (Exception e) {
                        // recoverFromError decides whether one retry is allowed; a failure on the
                        // retry goes to the forwarder without a further attempt.
                        if (SecureStorage.recoverFromError(storage, "read", key, e)) {
                            try {
                                String encoded = storage.preferences.getString(key, null);
                                String value;
                                if (encoded == null) {
                                    value = null;
                                } else {
                                    byte[] bytes = cipher.decrypt(Base64.decode(encoded, 0));
                                    value = new String(bytes, SecureStorage.CHARSET);
                                }
                                forwarder.onSuccess(value);
                            } catch (Exception e1) {
                                forwarder.onError(e1);
                            }
                        } else {
                            forwarder.onError(e);
                        }
                    }
                    return;
                }
            case 20:
                {
                    SecureStorage storage = (SecureStorage) this.extra;
                    StorageConfig config = (StorageConfig) secondary;
                    MultiRoleHandler next = (MultiRoleHandler) this.primary;
                    Context context = storage.context;
                    SharedPreferences preferences = context.getSharedPreferences(config.getPreferencesName(), 0);
                    String preferencesName = config.getPreferencesName();
                    MultiValue preparation = new MultiValue(context, preferencesName);
                    MultiRoleCallback keyCipherFactory = KeyCipherAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.factory;
                    String namespace = config.getPreferencesName();
                    String keyAlias = config.keyAlias;
                    SharedPreferences targetStore = context.getSharedPreferences("FlutterSecureKeyStorage", 0);
                    SharedPreferences sourceStore = context.getSharedPreferences("FlutterSecureKeyStorage:" + namespace, 0);
                    StorageConfig legacyConfig;
                    // For a legacy-namespace config the two stores swap roles, so the key moves
                    // from the namespaced store into the shared one instead of the other way
                    // round.
                    if (config.isLegacyNamespace()) {
                        legacyConfig = config.legacyConfig();
                        SharedPreferences swap = targetStore;
                        targetStore = sourceStore;
                        sourceStore = swap;
                    } else {
                        legacyConfig = config.withNamespace(namespace);
                    }
                    // Move a wrapped key stored under the other namespace if it belongs to this instance.
                    if (targetStore.getString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                            null) == null
                            && sourceStore.getString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                            null) != null && MiscUtil.findLegacyData(context, namespace, keyAlias) != null) {
                        try {
                            byte[] wrapped = Base64.decode(sourceStore.getString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                                    null), 0);
                            Key key = keyCipherFactory.create(context, legacyConfig).unwrapKey(wrapped);
                            byte[] encoded = key.getEncoded();
                            // A length other than 16 bytes cannot be an AES-128 key, so the key is
                            // treated as belonging to another instance.
                            if (encoded == null || encoded.length != 16) {
                                String message = new StringBuilder("Unwrapped key is not AES-key-shaped (")
                                        .append(encoded == null ? "null" : encoded.length + " bytes")
                                        .append("); likely belongs to a different instance").toString();
                                throw new Exception(message);
                            }
                            // Decrypting this instance's own data is the last check before the key
                            // is trusted for migration.
                            if (!MiscUtil.decryptsOwnData(context, namespace, keyAlias, encoded)) {
                                throw new Exception("Unwrapped key does not decrypt this instance's own data; likely a different instance's key under the same preference name");
                            }
                            // The key is re-wrapped with the current config's key cipher before
                            // being stored, so it is readable under the new namespace.
                            byte[] rewrapped = keyCipherFactory.create(context, config).wrapKey(key);
                            targetStore.edit()
                                    .putString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                                    Base64.encodeToString(rewrapped, 0)).apply();
                            Log.i("LegacyNamespaceKeyRecovery", "Moved wrapped key for namespace '" + namespace + "'");
                        } catch (Throwable e) {
                            // Errors such as OutOfMemoryError are rethrown; any other failure is
                            // only logged and preference setup goes on.
                            if (e instanceof VirtualMachineError) {
                                throw (VirtualMachineError) e;
                            }
                            Log.w("LegacyNamespaceKeyRecovery", "Could not move wrapped key for namespace '" + namespace + "'",
                                    e);
                        }
                    }
                    // The kind 21 instance receives the preferences opened above and then
                    // continues the chain with next.
                    storage.prepare(preparation, new MultiRoleHandler(storage, preferences, next, 21, false));
                    return;
                }
            case 21:
                {
                    ((SecureStorage) this.extra).preferences = (SharedPreferences) secondary;
                    ((MultiRoleHandler) this.primary).onSuccess(null);
                    return;
                }
            case 22:
                {
                    BiometricPrompt.AuthenticationResult authResult = (BiometricPrompt.AuthenticationResult) result;
                    ResultCallback callback = (ResultCallback) secondary;
                    SecureStorage storage = (SecureStorage) this.extra;
                    try {
                        // The cipher unlocked by the biometric prompt becomes the storage cipher
                        // for later reads and writes.
                        storage.storageCipher = storage.cipherFactory.fromCipher(storage.context, authResult.getCryptoObject().getCipher());
                        Log.d("FlutterSecureStorage", "Biometric authentication succeeded");
                        callback.onSuccess(null);
                    } catch (Throwable e) {
                        if (e instanceof VirtualMachineError) {
                            throw (VirtualMachineError) e;
                        }
                        storage.reportFailure((MultiValue) this.primary, callback, new Exception(e),
                                "Biometric key decrypt failed after successful authentication");
                    }
                    return;
                }
            default:
                {
                    SecureStorage storage = (SecureStorage) secondary;
                    PendingCall pending = (PendingCall) this.extra;
                    MainThreadResult reply = (MainThreadResult) pending.result;
                    try {
                        MultiValue call = (MultiValue) pending.call;
                        switch ((String) call.first) {
                            case "isDeviceSecure":
                                reply.success(storage.isDeviceSecure());
                                return;
                            case "isBiometricAvailable":
                                // API 30+ can ask about biometrics directly: 15 is
                                // BIOMETRIC_STRONG, and 32783 also allows DEVICE_CREDENTIAL; a
                                // result of 0 means authentication can proceed.
                                if (Build.VERSION.SDK_INT >= 30) {
                                    BiometricManager systemService = storage.context.getSystemService(BiometricManager.class);
                                    if (systemService != null && systemService.canAuthenticate(storage.options.biometricOnly ? 15 : 32783) == 0
                                            && storage.isDeviceSecure()) {
                                        available = true;
                                    }
                                } else {
                                    available = storage.isDeviceSecure();
                                }
                                reply.success(available);
                                return;
                            case "delete":
                                {
                                    String key = KeyHelper.keyFromCall(storage, call);
                                    SharedPreferences.Editor editor = storage.preferences.edit();
                                    editor.remove(key);
                                    editor.apply();
                                    reply.success(null);
                                    return;
                                }
                            case "deleteAll":
                                storage.deleteAll();
                                reply.success(null);
                                return;
                            case "read":
                                {
                                    String key = KeyHelper.keyFromCall(storage, call);
                                    // Only existing keys go through the cipher; a missing key
                                    // answers null without unlocking anything.
                                    if (storage.preferences.contains(key)) {
                                        ResultForwarder forwarder = new ResultForwarder(this, 1);
                                        storage.runWithCipher(new MultiRoleHandler(storage, forwarder, key, 19, false), false);
                                        return;
                                    }
                                    reply.success(null);
                                    return;
                                }
                            case "write":
                                {
                                    String key = KeyHelper.keyFromCall(storage, call);
                                    String value = (String) ((Map) call.second).get("value");
                                    // A write without a value is rejected with an error whose code
                                    // is "null".
                                    if (value != null) {
                                        ResultForwarder forwarder = new ResultForwarder(this, 0);
                                        storage.runWithCipher(new MultiRoleTask(storage, key, value, forwarder, 9, false), false);
                                        return;
                                    }
                                    reply.error("null", null, null);
                                    return;
                                }
                            case "containsKey":
                                {
                                    String key = KeyHelper.keyFromCall(storage, call);
                                    reply.success(storage.preferences.contains(key));
                                    return;
                                }
                            case "readAll":
                                {
                                    ResultForwarder forwarder = new ResultForwarder(this, 2);
                                    storage.runWithCipher(new MultiValue(4, storage, forwarder, false), false);
                                    return;
                                }
                            default:
                                break;
                        }
                        reply.notImplemented();
                    } catch (Throwable e) {
                        if (e instanceof VirtualMachineError) {
                            throw (VirtualMachineError) e;
                        }
                        // With resetOnError set, a failure wipes all stored data and reports
                        // success with a message instead of an error.
                        if (((StorageConfig) this.primary).resetOnError) {
                            try {
                                storage.deleteAll();
                                reply.success("Data has been reset");
                            } catch (Throwable e1) {
                                pending.fail(e1);
                            }
                        } else {
                            pending.fail(e);
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Delegates to the wrapped factory and records the codec name: video codecs in extra, audio
     * codecs in primary, so each slot keeps the most recent name.
     */
    @Override
    public MediaCodecWrapper createVideoDecoder(MediaFormatInfo format, Surface surface, boolean requestToneMapping, LogSessionId sessionId) throws ExportFailure {
        MediaCodecWrapper codec = ((CodecDecoderFactory) secondary).createVideoDecoder(format, surface, requestToneMapping, sessionId);
        extra = codec.getName();
        return codec;
    }

    /**
     * Reads the camera's maximum digital zoom, using 1.0 when the key is absent. The test is true
     * only for zero or the tiniest subnormal values, and those also fall back to 1.0.
     */
    @Override
    public float getMaxZoom() {
        CameraMetadata metadata = ((CameraProperties) secondary).metadata;
        CameraCharacteristics.Key<Float> key = CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM;
        Object fallback = 1.0F;
        CameraMetadataImpl metadataImpl = (CameraMetadataImpl) metadata;
        Object value = metadataImpl.get(key);
        Float maxZoom = (Float) (value != null ? value : fallback);
        float floatValue = maxZoom;
        if (Math.abs(floatValue) < Math.ulp(Math.abs(floatValue)) * 2.0) {
            if (LogUtil.isLoggable("CXCP", 5)) {
                Log.w("CXCP", "Invalid max zoom ratio of " + maxZoom + " detected, defaulting to 1.0f");
            }
            return 1.0F;
        }
        return maxZoom;
    }

    /**
     * Builds a single capture request from the camera metadata and graph config, then blocks the
     * calling thread until the submitting coroutine returns its result.
     */
    @Override
    public boolean submitBlocking(CaptureRequestSpec request) {
        CaptureListeners listeners = new CaptureListeners();
        GraphState state = new GraphState();
        CameraMetadata metadata = (CameraMetadata) this.secondary;
        String cameraId = ((CameraMetadataImpl) metadata).cameraId;
        TextHelper cameraTag = new TextHelper(cameraId, 3);
        CameraGraphConfig config = (CameraGraphConfig) this.extra;
        FrameTracker tracker = new FrameTracker();
        RequestMetadata requestMetadata = config.requestMetadata();
        RequestProcessorAdapter adapter = new RequestProcessorAdapter(requestMetadata);
        EmptyParams empty = EmptyParams.INSTANCE;
        BuiltRequest built = new RequestBuilder(listeners, state, cameraTag, config, tracker, adapter, metadata, null, null)
                .build(0, request, true, null, null, empty, empty);
        SuspendBlock block = new SuspendBlock(this, built, null, 13);
        return (Boolean) CoroutineRunner.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    @Override
    public MediaCodecWrapper createAudioEncoder(MediaFormatInfo format, LogSessionId sessionId) throws ExportFailure {
        MediaCodecWrapper codec = ((CodecEncoderFactory) secondary).createAudioEncoder(format, sessionId);
        primary = codec.getName();
        return codec;
    }

    @Override
    public boolean audioNeedsEncoding() {
        return ((CodecEncoderFactory) secondary).audioNeedsEncoding();
    }

    /**
     * Returns the crop from the last applyZoom call, or the full sensor active array when zoom has
     * not been applied yet.
     */
    @Override
    public Rect getCropRegion() {
        Rect current = (Rect) this.primary;
        if (current == null) {
            return (Rect) extra;
        }
        return current;
    }

    /**
     * Builds audio settings with fixed source and source-format codes, and takes channel count and
     * sample rates from the audio profile. The rational in extra takes part in resolving the
     * capture and encode rates.
     */
    @Override
    public Object get() {
        LogUtil.debug("AudioConfigUtil", "Using default AUDIO source: 5");
        LogUtil.debug("AudioConfigUtil", "Using default AUDIO source format: 2");
        AudioProfileInfo profile = (AudioProfileInfo) this.primary;
        int channelCount = profile.channelCount;
        LogUtil.debug("AudioSrcAdPrflRslvr", "Resolved AUDIO channel count from AudioProfile: " + channelCount);
        int profileSampleRate = profile.sampleRate;
        SampleRatePair rates = CommonUtil.resolveSampleRates(profileSampleRate, channelCount, (Rational) extra);
        int captureRate = rates.captureRate;
        int encodeRate = rates.encodeRate;
        LogUtil.debug("AudioSrcAdPrflRslvr",
                "Using resolved AUDIO sample rate or nearest supported from AudioProfile: Capture sample rate: " + captureRate
                + "Hz. Encode sample rate: " + encodeRate + "Hz. [AudioProfile sample rate: " + profileSampleRate + "Hz]");
        AudioSettingsBuilder builder = new AudioSettingsBuilder(0);
        // Every field is first set to -1 and then overwritten, so build sees no missing field.
        Integer unset = -1;
        builder.source = unset;
        builder.captureSampleRate = unset;
        builder.encodeSampleRate = unset;
        builder.channelCount = unset;
        builder.sourceFormat = unset;
        builder.source = 5;
        builder.sourceFormat = 2;
        builder.channelCount = channelCount;
        builder.captureSampleRate = captureRate;
        builder.encodeSampleRate = encodeRate;
        return builder.build();
    }

    @Override
    public MediaCodecWrapper createAudioDecoder(MediaFormatInfo format, LogSessionId sessionId) throws ExportFailure {
        MediaCodecWrapper codec = ((CodecDecoderFactory) secondary).createAudioDecoder(format, sessionId);
        primary = codec.getName();
        return codec;
    }

    /**
     * Synchronized like the other frame-chain callbacks, so queue operations on the
     * FrameQueueManager never interleave. The queue is flushed first, then a flush task for the
     * producer is queued on the processing executor.
     */
    @Override
    public synchronized void onFlush() {
        ((FrameQueueManager) primary).onFlush();
        ProcessingTaskExecutor executor = (ProcessingTaskExecutor) this.extra;
        FrameShaderProgram producer = (FrameShaderProgram) this.secondary;
        Objects.requireNonNull(producer);
        executor.submit(new FlushTask(producer, 0), true);
    }

    @Override
    public boolean videoNeedsEncoding() {
        return ((CodecEncoderFactory) secondary).videoNeedsEncoding();
    }

    @Override
    public PendingFuture fetchData() {
        return MiscUtil.getFuture(new FutureResolverAdapter(29, this));
    }

    /**
     * The first listener added triggers a start task on the main thread; later listeners get a
     * notification task on their own executor. The map lock makes the empty check and the
     * insertion one step.
     */
    @Override
    public void addListener(Executor executor, StateObserver observer) {
        final var mListeners = (HashMap<StateObserver, Executor>) this.secondary;
        synchronized (mListeners) {
            boolean empty = mListeners.isEmpty();
            mListeners.put(observer, executor);
            if (empty) {
                RuntimeUtil.mainThreadExecutor().execute(new ObserverTask(this, 1));
            } else {
                executor.execute(new NotifyObserverTask(22, this, observer));
            }
        }
    }

    @Override
    public synchronized void onReadyToAcceptInputFrame() {
        ((FrameQueueManager) primary).onReadyToAcceptInputFrame();
    }

    @Override
    public float getMinZoom() {
        return 1.0F;
    }

    @Override
    public Object attachCompleter(FutureCompleter completer) {
        // The cancel task runs directly when the completer's cancellation future fires, if there
        // is one.
        CancelTask cancelTask = new CancelTask(2, this);
        DirectExecutor directExecutor = RuntimeUtil.directExecutor();
        CancellationFuture cancellation = completer.cancellationFuture;
        if (cancellation != null) {
            cancellation.addListener(cancelTask, directExecutor);
        }
        ((HandlerScheduledFutureImpl) extra).completerRef.set(completer);
        return "HandlerScheduledFuture-" + ((Callable) primary).toString();
    }

    @Override
    public ParameterUpdate resetZoom(RequestParameters parameters) {
        // Removing the crop-region key reverts the camera to its default, uncropped field of view.
        return parameters.remove(RuntimeUtil.singleKeySet(CaptureRequest.SCALER_CROP_REGION));
    }

    /**
     * Computes a centred crop of the active array for the zoom ratio, stores it in primary for
     * getCropRegion and applies it to the request. For example, a 4000x3000 array at zoom 2 gives
     * a 2000x1500 crop at left 1000 and top 750, i.e. Rect(1000, 750, 3000, 2250).
     */
    @Override
    public ParameterUpdate applyZoom(float zoom, RequestParameters parameters) {
        Rect activeArray = (Rect) this.extra;
        if (Math.abs(zoom) < Math.ulp(Math.abs(zoom)) * 2.0) {
            if (LogUtil.isLoggable("CXCP", 5)) {
                Log.w("CXCP", "ZoomCompat: Invalid zoom ratio of 0.0f passed in, defaulting to 1.0f");
            }
            // A zero ratio would divide by zero below, so it is replaced with 1.0, which crops
            // nothing.
            zoom = 1.0F;
        }
        float cropWidth = activeArray.width() / zoom;
        float cropHeight = activeArray.height() / zoom;
        float left = (activeArray.width() - cropWidth) / 2.0F;
        float top = (activeArray.height() - cropHeight) / 2.0F;
        // Coordinates are truncated to int and measured from the array's top-left at 0,0.
        Rect rect = (Rect) (primary = new Rect((int) left, (int) top, (int) (left + cropWidth), (int) (top + cropHeight)));
        Map map = Collections.singletonMap(CaptureRequest.SCALER_CROP_REGION, rect);
        return parameters.update(map, UpdateMode.DEFAULT);
    }

    @Override
    public MediaCodecWrapper createVideoEncoder(MediaFormatInfo format, LogSessionId sessionId) throws ExportFailure {
        MediaCodecWrapper codec = ((CodecEncoderFactory) secondary).createVideoEncoder(format, sessionId);
        extra = codec.getName();
        return codec;
    }

    @Override
    public synchronized void onCurrentOutputStreamEnded() {
        ((FrameQueueManager) primary).signalEndOfStream();
    }

    @Override
    public String toString() {
        // Kind 29 prints the name followed by the chained values in braces, e.g. "Name{a, 3}";
        // other kinds use Object.toString.
        switch (kind) {
            case 29:
                {
                    StringBuilder builder = new StringBuilder(32);
                    builder.append((String) this.secondary);
                    builder.append('{');
                    MultiValue holder = (MultiValue) ((MultiValue) this.primary).second;
                    String separator = "";
                    while (holder != null) {
                        Object value = holder.first;
                        builder.append(separator);
                        if (value != null && value.getClass().isArray()) {
                            // Wrapping the array in a one-element array lets deepToString format
                            // any element type; the outer brackets are then cut off, e.g. "[[1,
                            // 2]]" becomes "[1, 2]".
                            String text = Arrays.deepToString(new Object[]{value});
                            builder.append(text, 1, text.length() - 1);
                        } else {
                            builder.append(value);
                        }
                        holder = (MultiValue) holder.second;
                        separator = ", ";
                    }
                    return builder.append('}').toString();
                }
            default:
                return super.toString();
        }
    }

    /**
     * Processed input textures are released through a task on the processing executor rather than
     * on the calling thread.
     */
    @Override
    public void onInputFrameProcessed(TextureInfo texture) {
        ((ProcessingTaskExecutor) extra).submit(new ReleaseFrameTask(0, this, texture), true);
    }

    /**
     * Saves frames between startSec and endSec as numbered JPEGs in workDir and returns them
     * together with a frame rate. On API 28+ with usable metadata it decodes frames by index at
     * the video's own rate; otherwise it samples at 30 frames per second by timestamp.
     */
    public ValuePair extractThumbnails(
            Uri inputFile,
            double startSec,
            double endSec,
            File workDir) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource((Activity) this.secondary, inputFile);

            String rawDur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            double videoDuration = 0.0;
            if (rawDur != null) {
                Double parsed = null;
                try {
                    if (StringChecks.isNumeric(rawDur)) {
                        parsed = Double.parseDouble(rawDur);
                    }
                } catch (NumberFormatException ignored) {}
                videoDuration = parsed != null ? parsed : 0.0;
            }
            // Duration metadata is in milliseconds and is converted to seconds; unparseable or
            // missing values stay 0, which forces the time-based branch.
            videoDuration /= 1000.0;

            String rawFrames = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            Integer frameCount = (rawFrames != null) ? StringParsing.toIntOrNull(rawFrames) : null;
            int totalFrames = frameCount != null ? frameCount : 0;

            List<File> frames = new ArrayList<>();
            int fps = 30;

            if (Build.VERSION.SDK_INT >= 28 && totalFrames > 0 && videoDuration > 0.0) {
                // The rate is frame count over duration, e.g. 300 frames over 10 s gives 30 fps,
                // so 2.5 s to 5 s maps to indices 75 to 150.
                double vfps = totalFrames / videoDuration;
                fps = (int) Math.round(vfps);

                int startIndex = (int) (startSec * vfps);
                int endIndex   = (int) (endSec   * vfps);
                startIndex = Ranges.coerceIn(startIndex, 0, totalFrames - 1);
                // The end index is kept at least one past the start, so at least one frame is
                // requested.
                endIndex   = Ranges.coerceIn(endIndex, startIndex + 1, totalFrames);

                // API 28+: decode frames by index in batches
                MediaMetadataRetriever.BitmapParams params = new MediaMetadataRetriever.BitmapParams();
                // RGB_565 uses half the memory of ARGB_8888 for each decoded frame.
                params.setPreferredConfig(Bitmap.Config.RGB_565);

                // Up to 8 frames are decoded per call, e.g. 20 frames are fetched as 8, 8 and 4.
                final int batch = 8;
                for (int f = startIndex; f < endIndex;) {
                    int count = Math.min(batch, endIndex - f);
                    List<Bitmap> batchBitmaps = retriever.getFramesAtIndex(f, count, params);
                    for (Bitmap bmp : batchBitmaps) {
                        frames.add(saveBitmapAsJpeg(bmp, workDir, frames.size()));
                    }
                    f += count;
                }

                // The returned rate is limited to 1..60 only in this branch; the fallback always
                // reports 30.
                fps = Ranges.coerceIn(fps, 1, 60);

            } else {
                double step = 1.0 / fps;
                // The 1 ms margin avoids one extra sample caused by floating-point error in the
                // repeated step additions.
                for (double t0 = startSec; t0 < endSec - 1e-3; t0 += step) {
                    Bitmap bmp = retriever.getFrameAtTime((long) (t0 * 1_000_000), MediaMetadataRetriever.OPTION_CLOSEST);
                    // Frames the retriever cannot return are skipped, and naming by list size
                    // keeps the file numbers contiguous.
                    if (bmp != null) frames.add(saveBitmapAsJpeg(bmp, workDir, frames.size()));
                }
            }

            return new ValuePair(frames, fps);

        } finally {
            retriever.release();
        }
    }

    /**
     * Synchronized with onFlush and the other frame callbacks; queues the producer's output
     * texture as the consumer's next input.
     */
    @Override
    public synchronized void onOutputFrameAvailable(TextureInfo texture, long presentationTimeUs) {
        ((FrameQueueManager) primary).queueInputFrame(texture, presentationTimeUs);
    }

    @Override
    public void onError(Exception e) {
        // Errors follow the same routing as onSuccess, so each chained storage step passes the
        // failure back to its caller.
        switch (this.kind) {
            case 19 -> ((ResultForwarder) this.secondary).onError(e);
            case 20 -> ((MultiRoleHandler) this.primary).onError(e);
            case 21 -> ((MultiRoleHandler) this.primary).onError(e);
            case 22 -> ((ResultCallback) this.secondary).onError(e);
            default -> ((PendingCall) this.extra).fail(e);
        }
    }

    @Override
    public void removeListener(StateObserver observer) {
        final var mListeners = (HashMap<StateObserver, Executor>) this.secondary;
        synchronized (mListeners) {
            mListeners.remove(observer);

            final var flag = mListeners.isEmpty();
            if (flag) {
                RuntimeUtil.mainThreadExecutor().execute(new ObserverTask(this, 0));
            }
        }
    }

    /**
     * Initialize all components that are requested via meta-data in the manifest.
     *
     * @throws StartupException is thrown if there was an error in component initialization.
     */
    public void initializeStartupComponents(Bundle bundle) {
        // Registers every bundle entry whose value equals the startup marker string and whose
        // class implements StartupInitializer, then creates each of them. One in-progress set is
        // shared across all those calls, and a class that is not found is wrapped in
        // StartupException.
        HashSet<Class<?>> mProviderHashSet = (HashSet<Class<?>>) this.primary;
        String string = ((Context) extra).getString(R.string.androidx_startup);
        if (bundle != null) {
            try {
                HashSet<Class<?>> initializingComponents = new HashSet<>();
                for (String key : bundle.keySet()) {
                    String string2 = bundle.getString(key, null);
                    if (string.equals(string2)) {
                        Class<StartupInitializer> initializerType = StartupInitializer.class;
                        Class<?> candidate = Class.forName(key);
                        if (initializerType.isAssignableFrom(candidate)) {
                            mProviderHashSet.add(candidate);
                        }
                    }
                }
                for (Class<?> componentClass : mProviderHashSet) {
                    initializeComponent(componentClass, initializingComponents);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    /**
     * Generic constructor for roles whose slots are supplied by the caller, e.g. kind 5 channels
     * with secondary as messenger, primary as name and extra as codec.
     */
    public MultiRoleHandler(Object secondary, Object primary, Object extra, int kind) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
        this.extra = extra;
    }

    /**
     * Same as the four-argument form but with extra first; the boolean only tells the two
     * overloads apart.
     */
    public MultiRoleHandler(Object extra, Object secondary, Object primary, int kind, boolean unused) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
        this.extra = extra;
    }

    /**
     * Kind 18: a null library name or assets path falls back to "libapp.so" or "flutter_assets".
     */
    public MultiRoleHandler(String libraryName, String assetsPath, String extra) {
        kind = 18;
        secondary = libraryName == null ? "libapp.so" : libraryName;
        primary = assetsPath == null ? "flutter_assets" : assetsPath;
        this.extra = extra;
    }

    /**
     * Kind 3: holds the inputs that get() uses to resolve audio settings; the config and profile
     * must not be null.
     */
    public MultiRoleHandler(AudioSourceConfig sourceConfig, AudioProfileInfo profile, Rational rational) {
        kind = 3;
        Objects.requireNonNull(sourceConfig);
        Objects.requireNonNull(profile);
        this.secondary = sourceConfig;
        this.primary = profile;
        this.extra = rational;
    }

    /**
     * Kind 10: registers this object as the handler of the "sksm/clip" channel, with a main-thread
     * Handler and a single worker thread for clip jobs.
     */
    public MultiRoleHandler(MainActivity activity, MessengerAdapter messenger) {
        kind = 10;
        this.secondary = activity;
        primary = new Handler(Looper.getMainLooper());
        extra = Executors.newSingleThreadExecutor();
        new PlatformChannel(messenger, "sksm/clip", 1).setHandler(this);
    }

    /**
     * Kind 27 pairs an empty set with the shared function; any other kind builds the observer
     * state and listener map used by addListener and removeListener.
     */
    public MultiRoleHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            case 27:
                {
                    SharedFunction function = SharedFunction.INSTANCE;
                    primary = new HashSet<>();
                    secondary = function;
                    return;
                }
            default:
                primary = new ObserverState();
                secondary = new HashMap<>();
                return;
        }
    }

    /**
     * Kind 9 links a producer to a consumer through a frame queue; using the same program for both
     * would create a loop and is rejected.
     */
    public MultiRoleHandler(GlContextProvider contextProvider, FrameShaderProgram producer, FrameShaderProgram consumer, ProcessingTaskExecutor executor) {
        kind = 9;
        CommonUtil.checkArgument(producer != consumer, "Creating a self loop in the chain: %s", producer);
        this.secondary = producer;
        primary = new FrameQueueManager(contextProvider, consumer, executor);
        this.extra = executor;
    }

    /**
     * Kind 14 sets up GL layer drawing; any other kind sets up startup component initialization
     * with the application context.
     */
    public MultiRoleHandler(Context context, int kind) {
        this.kind = kind;
        switch (kind) {
            case 14:
                this.extra = context;
                secondary = new OverlayMatrixProvider();
                return;
            default:
                this.extra = context.getApplicationContext();
                primary = new HashSet<>();
                secondary = new HashMap<>();
                return;
        }
    }

    /**
     * Kind 11: the sensor active array is read once and must exist, since applyZoom scales it.
     */
    public MultiRoleHandler(CameraProperties properties) {
        kind = 11;
        this.secondary = properties;
        CameraMetadata metadata = properties.metadata;
        CameraCharacteristics.Key<Rect> key = CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE;
        Object activeArray = ((CameraMetadataImpl) metadata).get(key);
        Objects.requireNonNull(activeArray);
        this.extra = (Rect) activeArray;
    }

    /**
     * Kind 2: builds a kind 5 channel for "flutter/accessibility" and registers an adapter on it
     * that forwards actions to FlutterJNI.
     */
    public MultiRoleHandler(DartMessenger messenger, FlutterJNI flutterJNI) {
        kind = 2;
        MessengerAdapter handler = new MessengerAdapter(1, this);
        MultiRoleHandler channel = new MultiRoleHandler(messenger, "flutter/accessibility", StandardCodec.INSTANCE, 5);
        secondary = channel;
        channel.setStreamHandler(handler);
        this.primary = flutterJNI;
    }

    /**
     * Kind 25: two responders receive every key event, and this object becomes the keyboard
     * channel's handler.
     */
    public MultiRoleHandler(FlutterViewHost view) {
        kind = 25;
        primary = new HashSet<>();
        this.extra = view;
        secondary = new KeyResponder[]{new KeyEventChannelResponder(view.getBinaryMessenger()), new MultiValue(new KeyEventChannel(view.getBinaryMessenger()))};
        new KeyboardChannel(view.getBinaryMessenger()).handler = this;
    }

    /**
     * Kind 12: the caller's stages come first, followed by silence skipping and then speed
     * changing, so those two always run last.
     */
    public MultiRoleHandler(AudioProcessingStage[] stages) {
        kind = 12;
        SilenceSkippingStage silenceSkipping = new SilenceSkippingStage();
        SpeedChangingStage speedChanging = new SpeedChangingStage(false);
        AudioProcessingStage[] allStages = new AudioProcessingStage[stages.length + 2];
        secondary = allStages;
        System.arraycopy(stages, 0, allStages, 0, stages.length);
        primary = silenceSkipping;
        extra = speedChanging;
        allStages[stages.length] = silenceSkipping;
        allStages[stages.length + 1] = speedChanging;
    }

    /**
     * Kind 15: starts with no active stream, matching the reference that handleEventChannelMessage
     * swaps.
     */
    public MultiRoleHandler(PlatformChannel channel, EventStreamHandler streamHandler) {
        kind = 15;
        this.extra = channel;
        primary = new AtomicReference<>(null);
        this.secondary = streamHandler;
    }

    public MultiRoleHandler(int kind, Object secondary) {
        this.kind = kind;
        this.secondary = secondary;
    }

    /**
     * Kind 4: stream events of the audio track are delivered on the created handler to the
     * callback kept in primary.
     */
    public MultiRoleHandler(AudioTrackHolder trackHolder) {
        kind = 4;
        this.extra = trackHolder;
        Handler handler = (Handler) (secondary = PlatformUtil.createHandler(null));
        TrackStreamCallback callback = new TrackStreamCallback(this);
        primary = callback;
        trackHolder.audioTrack.registerStreamEventCallback(new HandlerExecutor(0, handler), callback);
    }

    /**
     * Kind 13: the handle map starts empty, and removeTask looks up registry entries through it.
     */
    public MultiRoleHandler(TaskRegistry registry, TaskKey key) {
        kind = 13;
        this.extra = registry;
        secondary = new HashMap<>();
        this.primary = key;
    }

    /**
     * Kind 16: the context is held weakly so this listener does not keep it alive, and device ID
     * changes arrive on the owner's looper.
     */
    public MultiRoleHandler(DeviceIdOwner owner, Context context) {
        kind = 16;
        this.extra = owner;
        secondary = new WeakReference<>(context);
        DeviceIdListener listener = new DeviceIdListener(this);
        primary = listener;
        HandlerWrapper wrapper = owner.clock.createHandler(owner.looper, null);
        context.registerDeviceIdChangeListener(new WrappedHandlerExecutor(wrapper, 0), listener);
    }
}
