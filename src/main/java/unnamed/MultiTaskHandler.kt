/*
 * Combines several unrelated roles in one class. The constructor fixes the role: it sets mode and
 * fills the five untyped slots owner, payload, extra, state and pending. The roles are camera
 * capture setup and teardown, batching over a coroutine channel, layered settings updates,
 * validation of audio and output-surface settings, result callbacks that finish re-encrypting
 * stored entries, a platform method-call handler that picks, packs, unpacks and shares package
 * files, and a subtitle source that serves sorted event times and cues. Each method casts the
 * slots to the types its own constructor stored, so calling it on an instance built for another
 * role fails at a cast. Some roles need a call order: consumeBatches and hasResult need the
 * mode-10 constructor, release follows the mode-8 constructor, and the "pending" method call
 * returns what readIntentUri stored.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.util.Size
import androidx.core.content.FileProvider
import com.carritech.sk_smart_media.MainActivity
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Objects
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipInputStream
import javax.crypto.Cipher
import kotlinx.coroutines.channels.Channel

class MultiTaskHandler : Subtitle, ResultCallback, CallHandler {
    /**
     * Role selector fixed at construction. The typed constructors set 3, 4, 8, 9, 10, 11 or 12,
     * the two generic ones take any value, and onError and onSuccess branch on 5 and 6.
     */
    @JvmField
    val mode: Int
    /**
     * The meaning of owner, payload, extra, state and pending depends on the constructor. For
     * example, mode 12 keeps the root node in owner, sorted times in payload, styles in extra,
     * regions in pending and images in state.
     */
    @JvmField
    var owner: Any? = null
    @JvmField
    var payload: Any? = null
    @JvmField
    var extra: Any? = null
    @JvmField
    var state: Any? = null
    @JvmField
    var pending: Any? = null

    companion object {
        @JvmField
        var sharedCounter: Int = 0

        /**
         * Waits for one element with receive(), then drains with tryReceive() whatever is already
         * queued, and hands the whole buffer to the consumer. receive(), tryReceive() and the
         * ChannelFailed marker are this file's only view of the channel.
         */
        @JvmStatic
        suspend fun consumeBatches(handler: MultiTaskHandler) {
            // Both casts hold only for instances from the mode-10 constructor, which puts the
            // channel in pending and an empty ArrayDeque in state.
            val channel = handler.pending as BatchChannel
            val buffer = handler.state as ArrayDeque<Any?>
            try {
                while (true) {
                    // receive() suspends until an item arrives, so each pass of the inner loop
                    // starts with at least one item in the buffer.
                    buffer.addLast(channel.receive())
                    while (!buffer.isEmpty()) {
                        var next = channel.tryReceive()
                        // The loop ends when tryReceive() returns ChannelFailed, so only the items
                        // already queued join the batch.
                        while (next !is ChannelFailed) {
                            checkNotNull(next)
                            buffer.addLast(next)
                            next = channel.tryReceive()
                        }
                        val sizeBefore = buffer.size
                        @Suppress("UNCHECKED_CAST")
                        val consumer = handler.payload as suspend (ArrayDeque<Any?>) -> Any?
                        consumer.invoke(buffer)
                        // Go back to receiving when the consumer left the batch untouched.
                        if (sizeBefore == buffer.size) break
                    }
                }
            } catch (e: Throwable) {
                // Any Throwable, cancellation included, reaches handleError, which closes the
                // channel with it; the exception is then rethrown to the caller.
                handler.handleError(e)
                throw e
            }
        }
    }

    constructor(config: vs0, size: Size, characteristics: CameraCharacteristics, useIsolatedReader: Boolean) : super() {
        this.mode = 8
        // Construction must run on the main thread, and this is checked before any option is read.
        CameraUtil.checkMainThread()
        this.owner = config
        // The value under i62.z is required. Without it the name under tz1.t (or
        // config.toString()) goes to hh0.m and construction stops with NullPointerException.
        val unpacker = config.d(i62.z, null) as vn?
        if (unpacker == null) {
            val fallbackName = config.toString()
            hh0.m("Implementation is missing option unpacker for ", config.d(tz1.t, fallbackName) as String)
            throw NullPointerException()
        }
        // The unpacker fills builder from config, and the built result is kept in payload.
        val builder = r22()
        unpacker.a(config, builder)
        this.payload = builder.j()
        val captureNode = c5()
        captureNode.a = null
        captureNode.f = null
        this.extra = captureNode
        val defaultExecutor = RuntimeUtil.ioExecutor()
        // If uv0.s is unset, the executor falls back to the IO executor from RuntimeUtil.
        val executor = config.d(uv0.s, defaultExecutor) as Executor
        val processingNode = nh1(executor, characteristics)
        this.pending = processingNode

        // A non-zero value under dt0.g asks for both 32 and 256, giving two outputs. Otherwise one
        // format is chosen: vs0.R if set, else 4101 or 32 when dt0.f holds exactly that value,
        // else 256. For example, dt0.g = 0, vs0.R unset and dt0.f = 35 yields [256].
        val formats = ArrayList<Int>()
        if ((config.d(dt0.g, 0) as Int) != 0) {
            formats.add(32)
            formats.add(256)
        } else {
            val requested = config.d(vs0.R, null) as Int?
            val format = if (requested != null) {
                requested
            } else {
                val bufferFormat = config.d(dt0.f, null) as Int?
                if (bufferFormat != null && bufferFormat == 4101) {
                    4101
                } else if (bufferFormat != null && bufferFormat == 32) {
                    32
                } else {
                    256
                }
            }
            formats.add(format)
        }

        val outputFormat = config.q()
        // Any value under vs0.T ends construction with NullPointerException after hh0.o().
        if (config.d(vs0.T, null) != null) {
            hh0.o()
            throw NullPointerException()
        }
        // Both holders are passed into ka here, but their b fields are filled in only near the end
        // of setup.
        val requestCallback = c90()
        val errorCallback = c90()
        val inputEdge = ka(size, outputFormat, formats, useIsolatedReader, requestCallback, errorCallback)
        this.state = inputEdge
        // A captureNode whose e or b is already set is rejected, so each captureNode goes through
        // this setup once.
        check(captureNode.e == null && captureNode.b == null) { "CaptureNode does not support recreation yet." }
        captureNode.e = inputEdge

        val surfaceCallback = pi(1, captureNode)
        // True only in the two-format case above.
        val hasSecondary = formats.size > 1
        val secondaryReader: h51?
        val secondaryCallback: oi?
        val primaryReader: pt0
        val primaryCallback: oi
        val imageCallback: fp
        if (!useIsolatedReader) {
            // In the two-format case there is one reader for 256 and one for 32, and each combines
            // the shared surfaceCallback with its own capture callback. In the one-format case
            // there is a single reader in outputFormat. Every reader gets size and the value 4.
            if (hasSecondary) {
                val reader = h51(size.width, size.height, 256, 4)
                primaryCallback = CameraUtil.combineCallbacks(surfaceCallback, reader.captureCallback)
                secondaryReader = h51(size.width, size.height, 32, 4)
                secondaryCallback = CameraUtil.combineCallbacks(surfaceCallback, secondaryReader.captureCallback)
                primaryReader = reader
            } else {
                val reader = h51(size.width, size.height, outputFormat, 4)
                primaryReader = reader
                primaryCallback = CameraUtil.combineCallbacks(surfaceCallback, reader.captureCallback)
                secondaryCallback = null
                secondaryReader = null
            }
            imageCallback = fp(captureNode, 0)
        } else {
            // The isolated path makes one reader in outputFormat and ignores hasSecondary, so
            // secondaryReader stays null and the second surface is never set.
            val isolatedReader = CameraUtil.createIsolatedReader(size.width, size.height, outputFormat, 4)
            primaryReader = cc0(isolatedReader)
            captureNode.f = primaryReader
            imageCallback = fp(captureNode, 1)
            primaryCallback = surfaceCallback
            secondaryCallback = null
            secondaryReader = null
        }
        inputEdge.a = primaryCallback
        if (hasSecondary && secondaryCallback != null) {
            inputEdge.b = secondaryCallback
        }

        // The primary reader must yield a non-null surface; requireNonNull throws otherwise.
        val surface = primaryReader.getSurface()
        Objects.requireNonNull(surface)
        // Each surface on the edge may be assigned once; the check enforces this.
        check(inputEdge.c == null) { "The surface is already set." }
        inputEdge.c = SurfaceSource(surface, size, outputFormat)
        captureNode.b = bo1(primaryReader)
        // New images from each reader are delivered to captureNode through the main thread
        // executor.
        primaryReader.setOnImageAvailableListener(ImageAvailableListener(6, captureNode), RuntimeUtil.mainThreadExecutor())

        if (hasSecondary && secondaryReader != null) {
            val secondarySurface = secondaryReader.getSurface()
            check(inputEdge.d == null) { "The secondary surface is already set." }
            inputEdge.d = SurfaceSource(secondarySurface, size, outputFormat)
            captureNode.c = bo1(secondaryReader)
            secondaryReader.setOnImageAvailableListener(ImageAvailableListener(6, captureNode), RuntimeUtil.mainThreadExecutor())
        }
        // The fp variant for requests is 0 or 1 depending on the reader path, while errors always
        // go to variant 2.
        requestCallback.b = imageCallback
        errorCallback.b = fp(captureNode, 2)

        val inputCallback = c90()
        val outputCallback = c90()
        // One processingInput object is shared by captureNode and processingNode. Its two
        // callbacks are routed to processingNode as lh1 variants 0 and 1.
        val processingInput = cb(inputCallback, outputCallback, outputFormat, formats)
        captureNode.d = processingInput
        processingNode.d = processingInput
        inputCallback.b = lh1(processingNode, 0)
        outputCallback.b = lh1(processingNode, 1)
        processingNode.e = s51(7)
        val processingConfig = processingNode.m
        processingNode.f = k70(processingConfig, 12)
        processingNode.i = v90(18)
        processingNode.g = cd(3)
        processingNode.h = v90(19)
        processingNode.j = v90(21)
        processingNode.l = v90(13)
        // k is assigned only for output format 35 or when n is set; otherwise it keeps whatever
        // nh1 gave it.
        if (outputFormat == 35 || processingNode.n) {
            processingNode.k = v90(20)
        }
    }

    /**
     * Generic constructor that stores all five slots and the caller's mode; the callback modes 5,
     * 6 and the default branch of onSuccess use instances built this way.
     */
    constructor(o1: Any?, o2: Any?, o3: Any?, o4: Any?, o5: Any?, i: Int) : super() {
        this.mode = i
        this.state = o1
        this.owner = o2
        this.payload = o3
        this.extra = o4
        this.pending = o5
    }

    /**
     * Mode 4. extra and state start as the same Settings. extra stays the baseline that
     * updateSettings compares against, while state collects the changes. The AtomicInteger in
     * pending starts at 0.
     */
    constructor(source: SettingsSource, m: SettingsListener, n: SettingsPoster, o: Settings) : super() {
        this.mode = 4
        this.owner = m
        this.payload = n
        this.extra = o
        this.state = o
        this.pending = AtomicInteger()
    }

    constructor(m: FactoryContext, n: FactoryOptions, o: FactoryEvents, p: OptionProvider, q: FactoryListener) : super() {
        this.mode = 11
        this.owner = m
        this.payload = n
        this.extra = o
        this.pending = p
        this.state = q
    }

    /**
     * Mode 9. Sets up a main-looper Handler, a single-thread executor for pack and unpack work,
     * and registers this instance as the method-call handler of a platform channel.
     */
    constructor(activity: MainActivity, messenger: MessengerAdapter) : super() {
        this.mode = 9
        this.owner = activity
        this.payload = Handler(Looper.getMainLooper())
        this.extra = Executors.newSingleThreadExecutor()
        PlatformChannel(messenger, "sksm/package", 1).setHandler(this)
    }

    /**
     * Mode 3, used by linkOutputs; owner holds the SurfaceProcessor.
     */
    constructor(n: Camera, o: Camera, m: SurfaceProcessor) : super() {
        this.mode = 3
        this.payload = n
        this.extra = o
        this.owner = m
    }

    /**
     * Mode 12. Event times from the whole tree go into a TreeSet, so payload ends up ascending
     * with duplicates removed. For example, 0, 500, 500 and 200 become [0, 200, 500].
     */
    constructor(root: TimedTextNode, map: HashMap<*, *>, regions: HashMap<*, *>, images: HashMap<*, *>) : super() {
        this.mode = 12
        this.owner = root
        this.pending = regions
        this.state = images
        this.extra = Collections.unmodifiableMap(map)
        val set = TreeSet<Long>()
        var i = 0
        root.collectEventTimes(set, false)
        val times = LongArray(set.size)
        val it = set.iterator()
        while (it.hasNext()) {
            times[i] = it.next()
            i++
        }
        this.payload = times
    }

    /**
     * Mode 10. The channel is unlimited, so sending never waits for capacity. Elements that cannot
     * be delivered go to UndeliveredItemHandler along with this instance.
     */
    constructor(scope: BatchScope, consumer: BatchConsumer) : super() {
        this.mode = 10
        this.owner = scope
        this.payload = consumer
        this.extra = AtomicBoolean(false)
        this.pending = BatchChannel(Channel(Channel.UNLIMITED, onUndeliveredElement = UndeliveredItemHandler(5, this)))
        this.state = ArrayDeque<Any?>()
    }

    constructor(i: Int) : super() {
        this.mode = i
    }

    /**
     * Works only when channel.close(e) returns true. The remaining items are passed on as a new
     * list before the buffer is cleared, so clearing does not empty what the owner received.
     */
    fun handleError(e: Throwable) {
        // Items drained here join any left in the buffer by the last batch, and the owner receives
        // both.
        val buffer = this.state as ArrayDeque<Any?>
        val channel = this.pending as BatchChannel
        if (channel.close(e)) {
            var next = channel.tryReceive()
            while (next !is ChannelFailed) {
                checkNotNull(next)
                buffer.addLast(next)
                next = channel.tryReceive()
            }
            if (!buffer.isEmpty()) {
                (this.owner as LeftoverSink).accept(ArrayList<Any?>(buffer))
                buffer.clear()
            }
        }
    }

    @Synchronized
    fun updateSettings(settings: Settings) {
        // Each call must be matched by an earlier raise of the counter. The check receives false
        // when the counter was already 0 or below, and the counter is decremented either way.
        CommonUtil.checkState((pending as AtomicInteger).getAndDecrement() > 0)
        // Changes are layered onto the current state, not onto the baseline. A field is copied
        // only when the new value differs from the baseline extra. For example, with baseline a =
        // 1 and an update carrying a = 1 but a new b, only b is written, so an earlier change to a
        // in state survives.
        val builder = (state as Settings).toBuilder()
        if (!Objects.equals(settings.b, (extra as Settings).b)) {
            builder.setB(settings.b)
        }
        if (!Objects.equals(settings.c, (extra as Settings).c)) {
            builder.setC(settings.c)
        }
        val current = extra as Settings
        if (settings.a != current.a) {
            builder.a = settings.a
        }
        if (settings.d != current.d) {
            builder.d = settings.d
        }
        val updated = builder.build()
        state = updated

        // A notification is posted only when no updates are outstanding and the result differs
        // from the baseline; the task carries the newly built settings.
        if ((pending as AtomicInteger).get() == 0 && (extra as Settings) != (state as Settings)) {
            (payload as SettingsPoster).post(NotifySettingsTask(14, this, updated))
        }
    }

    /**
     * Items accepted here are the ones consumeBatches receives from the same channel in pending.
     */
    fun hasResult(item: BatchItem): Boolean {
        return (this.pending as BatchChannel).trySend(item) !is ChannelFailed
    }

    fun buildAudioConfig(): AudioSettings? {
        var missing = ""
        if ("".isEmpty()) {
            // All five slots must hold Ints, and a null or non-Int slot fails at its cast before
            // any check. -1 marks an unset source or format, while the rates and the channel count
            // must be positive. AudioSettings is built before validation but returned only if
            // every check passes.
            val audioSource = owner as Int
            val captureSampleRate = payload as Int
            val encodeSampleRate = extra as Int
            val channelCount = pending as Int
            val audioFormat = state as Int
            val config = AudioSettings(audioSource, captureSampleRate, encodeSampleRate, channelCount, audioFormat)
            if (audioSource == -1) {
                missing = " audioSource"
            }
            if (captureSampleRate <= 0) {
                missing += " captureSampleRate"
            }
            if (encodeSampleRate <= 0) {
                missing += " encodeSampleRate"
            }
            if (channelCount <= 0) {
                missing += " channelCount"
            }
            if (audioFormat == -1) {
                missing += " audioFormat"
            }
            // Every failing field is named in the message. For example, captureSampleRate 0 and
            // audioFormat -1 give "Required settings missing or non-positive: captureSampleRate
            // audioFormat".
            if (missing.isEmpty()) {
                return config
            }
            throw IllegalArgumentException("Required settings missing or non-positive:" + missing)
            return null
        }
        error("Missing required properties:" + "")
        return null
    }

    @Suppress("UNCHECKED_CAST")
    fun buildSurfaces(): OutputConfig? {
        // The slots are read as extra = surface, pending = shared-surface list, owner = mirror
        // mode, payload = group id and state = dynamic range. For example, null extra and state
        // lead error() to throw with "Missing required properties: surface dynamicRange".
        var missing = if (extra == null) " surface" else ""
        if (pending == null) {
            missing += " sharedSurfaces"
        }
        if (owner == null) {
            missing += " mirrorMode"
        }
        if (payload == null) {
            missing += " surfaceGroupId"
        }
        if (state == null) {
            missing += " dynamicRange"
        }
        // The config is built only when all five fields are set. Otherwise every missing name is
        // reported and null is returned.
        if (missing.isEmpty()) {
            return OutputConfig(extra as ClosableSurface, pending as List<ClosableSurface>, owner as Int, payload as Int, state as DynamicRange)
        }
        error("Missing required properties:" + missing)
        return null
    }

    /**
     * Modes 5 and 6 wrap the error in a migration-cancelled exception for the pending callback.
     * Other modes pass the raw error to it.
     */
    override fun onError(e: Exception) {
        when (mode) {
            5 -> {
                Log.e("FlutterSecureStorage", "Biometric authentication failed for migration", e)
                (pending as ResultCallback).onError(Exception("Migration cancelled: Biometric authentication failed", e))
            }
            6 -> {
                Log.e("FlutterSecureStorage", "Second biometric authentication failed for migration", e)
                (pending as ResultCallback).onError(Exception("Migration cancelled: Second biometric authentication failed", e))
            }
            else -> {
                Log.e("FlutterSecureStorage", "Authentication failed while relocating biometric app key (new location)", e)
                (pending as ResultCallback).onError(e)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(o: Any?) {
        // Modes 5 and 6 differ only in where the storage comes from: mode 5 reads it directly from
        // state, and mode 6 reaches it through the handler in state.
        when (mode) {
            5 -> {
                val callback = this.pending as ResultCallback
                val storage = this.state as SecureStorage
                try {
                    Log.d("FlutterSecureStorage", "Step 5/6: Initializing current biometric cipher...")
                    // A new cipher storage is built from the Cipher in owner. payload supplies the
                    // entries, and extra the preferences that reencryptAll writes into.
                    val cipherStorage = storage.cipherFactory.fromCipher(storage.context, this.owner as Cipher)
                    Log.d("FlutterSecureStorage", "Step 6/6: Encrypting all data with current biometric cipher...")
                    SecureStorage.reencryptAll(this.payload as HashMap<String, String>, this.extra as SharedPreferences, cipherStorage)
                    // storageCipher is replaced only after reencryptAll returns, so an exception leaves the
                    // previous cipher storage in place.
                    storage.storageCipher = cipherStorage
                    Log.i("FlutterSecureStorage", "Non-biometric→Biometric migration completed! Data now requires biometric authentication.")
                    callback.onSuccess(null)
                } catch (e: Exception) {
                    Log.e("FlutterSecureStorage", "Failed to complete migration after authentication", e)
                    callback.onError(e)
                }
            }
            6 -> {
                val callback = this.pending as ResultCallback
                val wrapped = this.state as MultiRoleHandler
                try {
                    Log.d("FlutterSecureStorage", "Step 6/7: Initializing current biometric cipher...")
                    val storage = wrapped.extra as SecureStorage
                    val cipherStorage = storage.cipherFactory.fromCipher(storage.context, this.owner as Cipher)
                    Log.d("FlutterSecureStorage", "Step 7/7: Encrypting all data with current biometric cipher...")
                    SecureStorage.reencryptAll(this.payload as HashMap<String, String>, this.extra as SharedPreferences, cipherStorage)
                    // As in mode 5, the storage switches cipher only after every entry has been
                    // re-encrypted.
                    storage.storageCipher = cipherStorage
                    Log.i("FlutterSecureStorage", "Biometric→Biometric migration completed! Data now uses new biometric cipher.")
                    callback.onSuccess(null)
                } catch (e: Exception) {
                    Log.e("FlutterSecureStorage", "Failed to complete migration after second authentication", e)
                    callback.onError(e)
                }
            }
            else -> {
                // owner names the preferences file, payload is the Cipher used for doFinal, and
                // extra holds the wrapped key bytes. The decrypted key is stored Base64-encoded
                // with default flags in preferences opened with mode 0 (private).
                val callback = this.pending as ResultCallback
                try {
                    val context: Context = ((this.state as MultiRoleHandler).extra as SecureStorage).context
                    val keyLocation = this.owner as StorageConfig
                    val cipher = this.payload as Cipher
                    val wrappedKey = this.extra as ByteArray
                    val preferences = context.getSharedPreferences(keyLocation.getPreferencesName(), 0)
                    // Failures from doFinal, such as a wrong key or bad padding, are caught below
                    // and reported to the callback.
                    val appKey = cipher.doFinal(wrappedKey)
                    // apply() writes asynchronously, so callback.onSuccess runs before the value reaches
                    // disk.
                    preferences.edit()
                        .putString("BVGqbjeMtyjY0rCRpg3O2UKPiclYoIQYtV4RxXVVrcE0mIIryRXOQOhSOEPdI", Base64.encodeToString(appKey, 0))
                        .apply()
                    Log.i("FlutterSecureStorage", "Biometric app key relocated for the new storage namespace.")
                    callback.onSuccess(null)
                } catch (e: Exception) {
                    Log.e("FlutterSecureStorage", "Failed to store relocated biometric app key", e)
                    callback.onError(e)
                }
            }
        }
    }

    @Throws(IOException::class)
    fun openStream(location: String): InputStream? {
        // owner must be the Activity given to the mode-9 constructor.
        val context: Context = this.owner as Activity
        val uri = Uri.parse(location)
        return when (uri.scheme) {
            null, "file" -> FileInputStream(File(uri.path ?: location))
            "asset" -> context.assets.open(uri.path!!.trimStart('/'))
            else -> {
                val stream = context.contentResolver.openInputStream(uri)
                if (stream == null) {
                    // A null stream from the resolver makes error() throw IllegalStateException
                    // with the location.
                    error("illisible : " + location)
                    return null
                }
                stream
            }
        }
    }

    @Throws(IOException::class)
    fun unpackPackage(uri: Uri, file: File): String? {
        file.mkdirs()
        val canonicalFile = file.canonicalFile
        // Keeps 200 MB free on the target volume.
        var remaining = canonicalFile.usableSpace - 209_715_200L
        // One 64 KiB buffer is reused for the project entry and for every media file.
        val buffer = ByteArray(65536)

        val stream: InputStream = if (uri.scheme == "file") {
            FileInputStream(File(uri.path!!))
        } else {
            (this.owner as Activity).contentResolver.openInputStream(uri)!!
        }
        val input = if (stream is BufferedInputStream) stream else BufferedInputStream(stream, 8192)

        var projectJson: String? = null
        var count = 0
        // use closes the zip and its source stream on every exit, including the size and space
        // exceptions thrown inside.
        ZipInputStream(input).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                // More than 5000 entries of any kind aborts the whole unpack.
                count++
                if (count > 5000) {
                    throw IllegalStateException("Paquet trop gros")
                }
                // Backslashes become slashes first, so every path check below sees only /
                // separators.
                val entryName = entry.name.replace('\\', '/')
                // The project entry is read fully into memory, capped at 50 MiB, decoded as UTF-8
                // and never written to disk. If the archive holds it more than once, the last copy
                // wins.
                if (entryName == "projet.sksm") {
                    val out = ByteArrayOutputStream()
                    while (true) {
                        val n = zip.read(buffer)
                        if (n < 0) break
                        if (out.size() + n > 52_428_800) {
                            throw IllegalStateException("Paquet trop gros")
                        }
                        out.write(buffer, 0, n)
                    }
                    projectJson = out.toString("UTF-8")
                    continue
                }
                // Only files under media/ are extracted. Each is rejected if any segment is .., or
                // if the name is absolute, before the canonical-path check.
                if (entry.isDirectory || !entryName.startsWith("media/")) {
                    continue
                }
                if (entryName.split('/').any { it == ".." }) {
                    continue
                }
                if (entryName.startsWith("/")) {
                    continue
                }
                val outFile = File(canonicalFile, entryName).canonicalFile
                // Only write inside the target directory.
                if (!outFile.path.startsWith(canonicalFile.path + File.separator)) {
                    continue
                }
                outFile.parentFile?.mkdirs()
                FileOutputStream(outFile).use { out ->
                    while (true) {
                        val read = zip.read(buffer)
                        if (read < 0) break
                        // The space budget is shared by all media files. For example, with 300 MiB
                        // usable, the read that takes the total past 100 MiB throws.
                        remaining -= read
                        if (remaining < 0L) {
                            throw IllegalStateException("Pas assez de place pour ouvrir ce paquet")
                        }
                        out.write(buffer, 0, read)
                    }
                }
            }
        }
        // An archive without the project entry fails even if media files were already extracted.
        if (projectJson != null) {
            return projectJson
        }
        error("Ce fichier n'est pas un paquet SK Smart Media")
        return null
    }

    override fun onMethodCall(call: MultiValue, result: CallResult) {
        // Unpack and pack go to the single-thread executor, so they run one at a time in arrival
        // order.
        val executor: Executor = extra as ExecutorService
        val activity = owner as Activity
        when (call.first as String) {
            "unpack" -> {
                val task = PackageTask(this, call, 1)
                executor.execute(BackgroundTask(task, this, result, 21))
            }
            "pending" -> {
                // Returns the path stored by readIntentUri and clears it, so a second call gets
                // null.
                val path = this.state as String?
                result.success(path)
                state = null
            }
            "pack" -> {
                val task = PackageTask(this, call, 0)
                executor.execute(BackgroundTask(task, this, result, 21))
            }
            "pick" -> {
                // result is kept in pending and not answered here; the document picker starts with
                // request code 4205.
                this.pending = result
                val intent = Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*")
                activity.startActivityForResult(intent, 4205)
            }
            "share" -> {
                val path = call.argument("path") as String
                val file = File(path)
                // The content URI comes from FileProvider with authority packageName + ".files".
                // Flag 1 grants the receiving app read access to it.
                val uri = FileProvider.getUriForFile(activity, activity.packageName + ".files", file)
                val intent = Intent("android.intent.action.SEND")
                intent.setType("application/octet-stream")
                intent.putExtra("android.intent.extra.STREAM", uri)
                intent.putExtra("android.intent.extra.SUBJECT", file.name)
                intent.addFlags(1)
                activity.startActivity(Intent.createChooser(intent, file.name))
                // success is sent as soon as the chooser is launched, without waiting for the
                // share.
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Valid indices for getEventTime() run from 0 to getEventTimeCount() - 1 over the sorted times.
     */
    override fun getEventTimeCount(): Int = (payload as LongArray).size

    override fun getEventTime(index: Int): Long = (payload as LongArray)[index]

    /**
     * Returns -1 when the index from binarySearchCeil is at or past the array length, so no stored
     * time is left to return.
     */
    override fun getNextEventTimeIndex(time: Long): Int {
        val times = payload as LongArray
        val index = SearchUtil.binarySearchCeil(times, time, false)
        if (index < times.size) {
            return index
        }
        return -1
    }

    @Suppress("UNCHECKED_CAST")
    override fun getCues(time: Long): List<Cue> {
        // Images and text are collected for the given time starting at the root's region.
        // applyStyles then styles the per-region text builders using the style and region maps.
        val root = owner as TimedTextNode
        val styleMap = extra as Map<String, Any?>
        val regionMap = pending as HashMap<String, CueRegion>
        val imageMap = state as HashMap<String, String>
        val regionImages = ArrayList<Pair<String, String>>()
        root.collectImages(time, root.regionId, regionImages)
        val regionTexts = TreeMap<String, CueBuilder>()
        root.collectText(time, false, root.regionId, regionTexts)
        root.applyStyles(time, styleMap, regionMap, root.regionId, regionTexts)

        val cues = ArrayList<Cue>()
        for (pair in regionImages) {
            // An image whose id is missing from the image map is skipped. The region of each kept
            // image must exist, or !! throws.
            val encoded = imageMap[pair.second] ?: continue
            // Flag 0 is default Base64 decoding; input that is not valid Base64 throws
            // IllegalArgumentException.
            val decoded = Base64.decode(encoded, 0)
            val bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.size)
            val region = regionMap[pair.first]!!
            cues.add(
                Cue(
                    null, null, null, bitmap, region.line, 0, region.lineAnchor, region.position, 0, Int.MIN_VALUE,
                    -Float.MAX_VALUE, region.width, region.height, false, Color.BLACK, region.verticalType, 0.0f, 0
                )
            )
        }

        for (entry in regionTexts.entries) {
            // Text cues follow all image cues, in the TreeMap's sorted order of region ids. Each
            // region id must be in regionMap, or !! throws.
            val region = regionMap[entry.key]!!
            val cueBuilder = entry.value
            val text = cueBuilder.text as SpannableStringBuilder
            // Spans of type RemovedTextSpan are removed along with the text they cover.
            for (span in text.getSpans(0, text.length, RemovedTextSpan::class.java)) {
                text.replace(text.getSpanStart(span), text.getSpanEnd(span), "")
            }

            // Collapse runs of spaces into one.
            var idx = 0
            while (idx < text.length) {
                if (text[idx] == ' ') {
                    var end = idx + 1
                    while (end < text.length && text[end] == ' ') {
                        end++
                    }
                    // For "a   b", idx stops at 1, end reaches 4 and count is 2, so deleting 1 to
                    // 3 leaves "a b".
                    val count = end - (idx + 1)
                    if (count > 0) {
                        text.delete(idx, idx + count)
                    }
                }
                idx++
            }

            // The passes from here on remove a leading space, spaces after and before newlines, a
            // trailing space and a trailing newline. For example, " x \n y " becomes "x\ny".
            if (text.length > 0 && text[0] == ' ') {
                text.delete(0, 1)
            }

            idx = 0
            while (idx < text.length - 1) {
                if (text[idx] == '\n' && text[idx + 1] == ' ') {
                    text.delete(idx + 1, idx + 2)
                }
                idx++
            }

            if (text.length > 0 && text[text.length - 1] == ' ') {
                text.delete(text.length - 1, text.length)
            }

            idx = 0
            while (idx < text.length - 1) {
                if (text[idx] == ' ' && text[idx + 1] == '\n') {
                    text.delete(idx, idx + 1)
                }
                idx++
            }

            if (text.length > 0 && text[text.length - 1] == '\n') {
                text.delete(text.length - 1, text.length)
            }

            // Region layout values overwrite whatever the builder held, so each text cue is placed
            // by its region.
            cueBuilder.line = region.line
            cueBuilder.lineType = region.lineType
            cueBuilder.lineAnchor = region.lineAnchor
            cueBuilder.position = region.position
            cueBuilder.size = region.width
            cueBuilder.textSize = region.textSize
            cueBuilder.textSizeType = region.textSizeType
            cueBuilder.verticalType = region.verticalType
            cues.add(cueBuilder.build())
        }

        return cues
    }

    fun signalEnd() {
        // With inputEnded set, the end signal runs on the owner executor and is traced. Otherwise it
        // is queued through ProcessingTaskExecutor.submit.
        if ((state as VideoFrameProcessor).inputEnded) {
            (owner as Executor).execute(EndedTask(17, payload as EndListener))
            DebugTraceUtil.logEvent("VideoFrameProcessor", "SignalEnded", Long.MIN_VALUE)
            return
        }
        (extra as ProcessingTaskExecutor).submit(NextStreamTask(state as VideoFrameProcessor, 3), true)
    }

    fun readIntentUri(intent: Intent?) {
        // Only VIEW and SEND intents are read, with data preferred and EXTRA_STREAM as fallback. A
        // null intent, another action, or a missing or non-Uri stream leaves state unchanged.
        if (intent?.action == "android.intent.action.VIEW" || intent?.action == "android.intent.action.SEND") {
            var data = intent!!.data
            if (data == null) {
                val streamExtra = intent.getParcelableExtra<Parcelable>("android.intent.extra.STREAM")
                data = streamExtra as? Uri ?: return
            }
            this.state = data.toString()
        }
    }

    /**
     * Mode 11. The product is enabled only when areEqual reports the value resolved for
     * options.key as equal to true; null or any other value leaves it disabled.
     */
    fun create(source: ProductSource, map: Map<*, *>, map1: Map<*, *>): FactoryProduct {
        val context = owner as FactoryContext
        val options = payload as FactoryOptions
        val level = options.level
        val events = extra as FactoryEvents
        val listener = state as FactoryListener
        val provider = pending as OptionProvider
        val resolved = provider.source.resolve(options.key)
        val enabled = IoUtil.areEqual(resolved, true)
        return FactoryProduct(source, context, level, map, map1, events, listener, enabled)
    }

    fun linkOutputs(firstCamera: Camera, secondCamera: Camera, firstEdge: SurfaceEdge, secondEdge: SurfaceEdge, entry: Map.Entry<*, *>) {
        val outputEdge = entry.value as SurfaceEdge
        LogUtil.debug("DualSurfaceProcessorNode", "     -> outputEdge = $outputEdge")
        // Each input pairs its edge's resolution with the crop rect, rotation and mirroring from
        // the matching half of the key. The output format comes from the first half only.
        val firstSize = firstEdge.streamSpec.resolution
        val firstRect = (entry.key as OutConfigPair).first.cropRect
        // A camera is passed for an input only when that edge's hasCameraTransform is set.
        val firstCameraArg = if (firstEdge.hasCameraTransform) firstCamera else null
        val firstDegrees = (entry.key as OutConfigPair).first.rotationDegrees
        val firstFlag = (entry.key as OutConfigPair).first.mirroring
        val firstInfo = CameraInput(firstSize, firstRect, firstCameraArg, firstDegrees, firstFlag)
        val secondSize = secondEdge.streamSpec.resolution
        val secondRect = (entry.key as OutConfigPair).second.cropRect
        val secondCameraArg = if (secondEdge.hasCameraTransform) secondCamera else null
        val secondDegrees = (entry.key as OutConfigPair).second.rotationDegrees
        val secondFlag = (entry.key as OutConfigPair).second.mirroring
        val secondInfo = CameraInput(secondSize, secondRect, secondCameraArg, secondDegrees, secondFlag)
        val format = (entry.key as OutConfigPair).first.format
        // All three checks run before linked is set, so a failed check leaves the edge unlinked.
        CameraUtil.checkMainThread()
        outputEdge.checkNotClosed()
        // An output edge accepts one consumer; linked marks it.
        check(!outputEdge.linked) { "Consumer can only be linked once." }
        outputEdge.linked = true
        val surfaceSource = outputEdge.surfaceSource
        // When the edge's surface future completes, OutputSurface is applied on the main thread,
        // and LinkCallback then receives the result or failure.
        FutureChain.addCallback(
            FutureChain.transform(surfaceSource.getSurfaceFuture(), OutputSurface(outputEdge, surfaceSource, format, firstInfo, secondInfo), RuntimeUtil.mainThreadExecutor()),
            LinkCallback(24, this, outputEdge, false),
            RuntimeUtil.mainThreadExecutor()
        )
    }

    fun release() {
        CameraUtil.checkMainThread()
        // Teardown for mode 8, working from the captureNode that the camera constructor stored in
        // extra.
        val captureNode = extra as c5
        CameraUtil.checkMainThread()
        val inputEdge = captureNode.e as ka
        val primaryHolder = captureNode.b as bo1
        val secondaryHolder = captureNode.c as bo1?
        val surface = inputEdge.c!!
        // Each surface is closed first, and its holder is closed only after that surface's
        // closeFuture completes, on the main thread. The secondary surface is handled this way
        // only when inputEdge.h holds more than one entry.
        surface.a()
        FutureChain.of(inputEdge.c!!.closeFuture).addListener(CloseHolderTask(primaryHolder, 0), RuntimeUtil.mainThreadExecutor())
        val extraSurface = inputEdge.e
        if (extraSurface != null) {
            extraSurface.a()
            // This surface has no holder, so CloseHolderTask receives null.
            FutureChain.of(inputEdge.e!!.closeFuture).addListener(CloseHolderTask(null, 1), RuntimeUtil.mainThreadExecutor())
        }
        if (inputEdge.h.size > 1) {
            val secondarySurface = inputEdge.d
            if (secondarySurface != null) {
                secondarySurface.a()
                FutureChain.of(inputEdge.d!!.closeFuture).addListener(CloseHolderTask(secondaryHolder, 2), RuntimeUtil.mainThreadExecutor())
            }
        }
    }
}
