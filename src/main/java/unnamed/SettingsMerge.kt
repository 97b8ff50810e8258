/*
 * Settings is an immutable four-field value. Its Builder copies one and sets a and d directly, and
 * b and c through chainable setters. NotifySettingsTask delivers a built value.
 */
package unnamed

/** The settings source. */
interface SettingsSource

/** Hears merged settings. */
fun interface SettingsListener {
    fun onSettings(settings: Settings)
}

/** Where merged settings are posted. */
fun interface SettingsPoster {
    fun post(task: Runnable)
}

data class Settings(@JvmField val a: Int, @JvmField val b: Any?, @JvmField val c: Any?, @JvmField val d: Int) {
    fun toBuilder() = Builder(this)

    /** Starts from a settings value. */
    class Builder(from: Settings) {
        @JvmField var a = from.a
        @JvmField var d = from.d
        private var b = from.b
        private var c = from.c

        fun setB(value: Any?) = apply { b = value }

        fun setC(value: Any?) = apply { c = value }

        // Each build makes a new Settings, so the builder can be reused afterwards.
        fun build() = Settings(a, b, c, d)
    }
}

/** Kind 14: hands the merged settings to the handler's listener. */
class NotifySettingsTask(
    @JvmField val kind: Int, @JvmField val handler: MultiTaskHandler, @JvmField val settings: Settings
) : Runnable {
    /**
     * handler.owner must be a SettingsListener, or the cast throws.
     */
    override fun run() = (handler.owner as SettingsListener).onSettings(settings)
}
