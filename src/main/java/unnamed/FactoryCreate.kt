/*
 * Types for a factory's create step. Options carry a level and a key that an OptionProvider
 * resolves through its Source, and the product holds everything create was given, fixed at
 * construction. The four marker interfaces declare no members.
 */
package unnamed

interface FactoryContext
interface FactoryEvents
interface FactoryListener
interface ProductSource

/** Factory options: key is what the provider resolves, level the level. */
class FactoryOptions(@JvmField val key: Any?, @JvmField val level: Int)

/** Provider whose source resolves option keys. */
class OptionProvider(@JvmField val source: Source) {
    fun interface Source {
        fun resolve(key: Any?): Any?
    }
}

/** What create makes. */
class FactoryProduct(
    @JvmField val source: ProductSource, @JvmField val context: FactoryContext, @JvmField val level: Int,
    @JvmField val map: Map<*, *>, @JvmField val map1: Map<*, *>, @JvmField val events: FactoryEvents,
    @JvmField val listener: FactoryListener, @JvmField val enabled: Boolean
)
