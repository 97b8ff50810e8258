/*
 * Turns a tree of timed-text nodes into cues in three passes. collectEventTimes gathers the times
 * at which the shown content can change. For a given time, collectText builds one
 * SpannableStringBuilder per region and records in each node where its text landed. applyStyles
 * then reads those records to attach spans, so it must follow collectText for the same time and
 * tree. binarySearchCeil finds the next event time.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Pair
import java.util.TreeMap
import java.util.TreeSet

/** A timed-text subtitle: its sorted event times, the index of the next one at a time, the cues shown. */
interface Subtitle {
    fun getEventTimeCount(): Int

    fun getEventTime(index: Int): Long

    fun getNextEventTimeIndex(time: Long): Int

    fun getCues(time: Long): List<Cue>
}

/**
 * A timed-text node: an element (tag "p" is a paragraph) or, with text set, a text run. Times are
 * in microseconds; UNSET leaves a bound open. An empty regionId takes the parent's. style
 * names a style-map entry: a function making the span for this node's text.
 */
class TimedTextNode(
    val tag: String?,
    val text: String?,
    val start: Long,
    val end: Long,
    val style: String?,
    val regionId: String,
    val image: String?,
    vararg val children: TimedTextNode,
) {
    // Text length per region before and after this node in the last collectText() call, for applyStyles().
    private val starts = HashMap<String, Int>()
    private val ends = HashMap<String, Int>()

    companion object {
        const val UNSET = Long.MIN_VALUE + 1
    }

    /**
     * Start is inclusive and end exclusive: with start 1000 and end 2000, a node is active at 1000
     * but not at 2000.
     */
    private fun isActive(time: Long) = (start == UNSET || start <= time) && (end == UNSET || time < end)

    private fun region(inherited: String) = if (regionId.isEmpty()) inherited else regionId

    /** Adds the times of paragraphs, their content and images. */
    fun collectEventTimes(out: TreeSet<Long>, inParagraph: Boolean) {
        val isP = tag == "p"
        // Times count only for paragraphs, nodes inside them and images; a timed element outside
        // any paragraph adds nothing.
        if (inParagraph || isP || image != null) {
            if (start != UNSET) out.add(start)
            if (end != UNSET) out.add(end)
        }
        for (child in children) child.collectEventTimes(out, inParagraph || isP)
    }

    /** Adds the (region, image) pairs shown at time. */
    fun collectImages(time: Long, inheritedRegion: String, out: ArrayList<Pair<String, String>>) {
        val region = region(inheritedRegion)
        // An active image ends the search in this branch, so its children are never visited, while
        // an inactive one still passes its children through.
        if (isActive(time) && image != null) {
            out.add(Pair(region, image))
            return
        }
        for (child in children) child.collectImages(time, region, out)
    }

    /** Appends the paragraph text shown at time to its region's cue; a paragraph ends with a line break. */
    fun collectText(time: Long, inParagraph: Boolean, inheritedRegion: String, out: TreeMap<String, CueBuilder>) {
        // These are cleared on every call, so a text node or an inactive element keeps no
        // positions and styles nothing in applyStyles.
        starts.clear()
        ends.clear()
        val region = region(inheritedRegion)
        if (text != null) {
            // Text runs ignore their own times and count only inside a paragraph.
            if (inParagraph) textOf(region, out).append(text)
        } else if (isActive(time)) {
            // A region first created by the children has no start recorded, so applyStyles spans
            // it from 0.
            for ((id, cue) in out) starts[id] = cue.text!!.length
            val isP = tag == "p"
            for (child in children) child.collectText(time, inParagraph || isP, region, out)
            if (isP) {
                val text = textOf(region, out)
                var last = text.length - 1
                // Trailing spaces are skipped when looking for a line break: "Hi  " gains "\n",
                // "Hi\n " does not, and an empty text gains nothing.
                while (last >= 0 && text[last] == ' ') last--
                if (last >= 0 && text[last] != '\n') text.append('\n')
            }
            for ((id, cue) in out) ends[id] = cue.text!!.length
        }
    }

    private fun textOf(region: String, out: TreeMap<String, CueBuilder>) =
        out.getOrPut(region) { CueBuilder(SpannableStringBuilder()) }.text as SpannableStringBuilder

    /** Spans each node's text from the last collectText() call with its style (styles ignore the region). */
    fun applyStyles(time: Long, styles: Map<String, Any?>, regions: HashMap<String, CueRegion>, inheritedRegion: String, out: TreeMap<String, CueBuilder>) {
        if (!isActive(time)) return
        // The style map's entry must be a Function0 or null; an unknown style gives null and no
        // span.
        val makeSpan = style?.let { styles[it] } as Function0<*>?
        if (makeSpan != null) {
            for ((id, end) in ends) {
                val start = starts[id] ?: 0
                // Spans cover this node's whole range, including its children's text, which their
                // own styles may span again; empty ranges are skipped.
                if (start != end) (out[id]!!.text as SpannableStringBuilder).setSpan(makeSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        for (child in children) child.applyStyles(time, styles, regions, region(inheritedRegion), out)
    }
}

/** A cue region. */
class CueRegion(
    val position: Float, val line: Float, val lineType: Int, val lineAnchor: Int, val width: Float, val height: Float,
    val textSizeType: Int, val textSize: Float, val verticalType: Int,
)

/** Marks text to be removed from a cue. */
class RemovedTextSpan

/** Builds a text cue; getCues() sets its fields from the region. */
class CueBuilder(var text: CharSequence?) {
    var line = 0f
    var lineType = 0
    var lineAnchor = 0
    var position = 0f
    var textSizeType = 0
    var textSize = 0f
    var size = 0f
    var verticalType = 0

    /**
     * positionAnchor and bitmapHeight are passed as unset, and the window colour is black but not
     * marked as set.
     */
    fun build() = Cue(
        text, null, null, null, line, lineType, lineAnchor, position, Int.MIN_VALUE, textSizeType, textSize, size,
        -Float.MAX_VALUE, false, Color.BLACK, verticalType, 0f, 0
    )
}

/** A subtitle cue. Int.MIN_VALUE and -Float.MAX_VALUE mean unset. */
class Cue(
    val text: CharSequence?, val textAlignment: Layout.Alignment?, val multiRowAlignment: Layout.Alignment?,
    val bitmap: Bitmap?, val line: Float, val lineType: Int, val lineAnchor: Int, val position: Float,
    val positionAnchor: Int, val textSizeType: Int, val textSize: Float, val size: Float, val bitmapHeight: Float,
    val windowColorSet: Boolean, val windowColor: Int, val verticalType: Int, val shearDegrees: Float, val zIndex: Int,
)

object SearchUtil {
    /** The first index whose value is at or after value; array.size if none, unless stayInBounds. */
    @JvmStatic
    fun binarySearchCeil(array: LongArray, value: Long, stayInBounds: Boolean): Int {
        var low = 0
        var high = array.size
        while (low < high) {
            // ushr keeps the midpoint correct even if low plus high overflows Int.
            val mid = (low + high) ushr 1
            if (array[mid] < value) low = mid + 1 else high = mid
        }
        // For 10, 20, 30: value 20 gives 1, 25 gives 2, and 35 gives 3, or 2 with stayInBounds. An
        // empty array with stayInBounds gives -1.
        return if (stayInBounds) minOf(low, array.size - 1) else low
    }
}
