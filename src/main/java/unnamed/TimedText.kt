package unnamed

import android.graphics.Bitmap
import android.text.Layout
import android.text.SpannableStringBuilder
import android.util.Pair
import java.util.TreeMap
import java.util.TreeSet

/** A timed-text subtitle: k event times, g(index) one of them, e(time) the next index, i(time) the cues shown. */
interface sp1 {
    fun k(): Int

    fun g(index: Int): Long

    fun e(time: Long): Int

    fun i(time: Long): List<ny>
}

/**
 * A timed-text node: an element (tag "p" is a paragraph) or, with text set, a text run. Times are
 * in microseconds; UNSET leaves a bound open. An empty region id h takes the parent's. style
 * names a style-map entry: a function making the span for this node's text.
 */
class o32(
    val tag: String?,
    val text: String?,
    val start: Long,
    val end: Long,
    val style: String?,
    val h: String,
    val image: String?,
    vararg val children: o32,
) {
    // Text length per region before and after this node in the last i() call, for h().
    private val starts = HashMap<String, Int>()
    private val ends = HashMap<String, Int>()

    companion object {
        const val UNSET = Long.MIN_VALUE + 1
    }

    private fun isActive(time: Long) = (start == UNSET || start <= time) && (end == UNSET || time < end)

    private fun region(inherited: String) = if (h.isEmpty()) inherited else h

    /** Adds the times of paragraphs, their content and images. */
    fun d(out: TreeSet<Long>, inParagraph: Boolean) {
        val isP = tag == "p"
        if (inParagraph || isP || image != null) {
            if (start != UNSET) out.add(start)
            if (end != UNSET) out.add(end)
        }
        for (child in children) child.d(out, inParagraph || isP)
    }

    /** Adds the (region, image) pairs shown at time. */
    fun g(time: Long, inheritedRegion: String, out: ArrayList<Pair<String, String>>) {
        val region = region(inheritedRegion)
        if (isActive(time) && image != null) {
            out.add(Pair(region, image))
            return
        }
        for (child in children) child.g(time, region, out)
    }

    /** Appends the paragraph text shown at time to its region's cue; a paragraph ends with a line break. */
    fun i(time: Long, inParagraph: Boolean, inheritedRegion: String, out: TreeMap<String, my>) {
        starts.clear()
        ends.clear()
        val region = region(inheritedRegion)
        if (text != null) {
            if (inParagraph) textOf(region, out).append(text)
        } else if (isActive(time)) {
            for ((id, cue) in out) starts[id] = cue.a!!.length
            val isP = tag == "p"
            for (child in children) child.i(time, inParagraph || isP, region, out)
            if (isP) {
                val text = textOf(region, out)
                var last = text.length - 1
                while (last >= 0 && text[last] == ' ') last--
                if (last >= 0 && text[last] != '\n') text.append('\n')
            }
            for ((id, cue) in out) ends[id] = cue.a!!.length
        }
    }

    private fun textOf(region: String, out: TreeMap<String, my>) =
        out.getOrPut(region) { my(SpannableStringBuilder()) }.a as SpannableStringBuilder

    /** Spans each node's text from the last i() call with its style (styles ignore the region). */
    fun h(time: Long, styles: Map<String, Any?>, regions: HashMap<String, r32>, inheritedRegion: String, out: TreeMap<String, my>) {
        if (!isActive(time)) return
        val makeSpan = style?.let { styles[it] } as Function0<*>?
        if (makeSpan != null) {
            for ((id, end) in ends) {
                val start = starts[id] ?: 0
                if (start != end) (out[id]!!.a as SpannableStringBuilder).setSpan(makeSpan(), start, end, 33)
            }
        }
        for (child in children) child.h(time, styles, regions, region(inheritedRegion), out)
    }
}

/** A cue region: position b, line c, line type d, line anchor e, width f, height g, text size type h, size i, vertical j. */
class r32(val b: Float, val c: Float, val d: Int, val e: Int, val f: Float, val g: Float, val h: Int, val i: Float, val j: Int)

/** Marks text to be removed from a cue. */
class a60

/** Builds a text cue; i() sets e..p from the region (see ny). */
class my(var a: CharSequence?) {
    var e = 0f
    var f = 0
    var g = 0
    var h = 0f
    var j = 0
    var k = 0f
    var l = 0f
    var p = 0

    fun a() = ny(a, null, null, null, e, f, g, h, Int.MIN_VALUE, j, k, l, -Float.MAX_VALUE, false, -16777216, p, 0f, 0)
}

/** A subtitle cue. Int.MIN_VALUE and -Float.MAX_VALUE mean unset. */
class ny(
    val text: CharSequence?, val textAlignment: Layout.Alignment?, val multiRowAlignment: Layout.Alignment?,
    val bitmap: Bitmap?, val line: Float, val lineType: Int, val lineAnchor: Int, val position: Float,
    val positionAnchor: Int, val textSizeType: Int, val textSize: Float, val size: Float, val bitmapHeight: Float,
    val windowColorSet: Boolean, val windowColor: Int, val verticalType: Int, val shearDegrees: Float, val zIndex: Int,
)

object b72 {
    /** The first index whose value is at or after value; array.size if none, unless stayInBounds. */
    @JvmStatic
    fun a(array: LongArray, value: Long, stayInBounds: Boolean): Int {
        var low = 0
        var high = array.size
        while (low < high) {
            val mid = (low + high) ushr 1
            if (array[mid] < value) low = mid + 1 else high = mid
        }
        return if (stayInBounds) minOf(low, array.size - 1) else low
    }
}
