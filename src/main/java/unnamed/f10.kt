package unnamed

/** Failure reports of the package reader and the settings and surface builders. */
object f10 {
    @JvmStatic
    fun h(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic
    fun l(message: String): Nothing = throw IllegalArgumentException(message)
}
