/*
 * Splits a dotted tag name into its non-empty segments: a lone delimiter yields none, and a name
 * without any delimiter comes back whole as one segment.
 */
package net.lorsarix.ktm.composition

public const val TAG_DELIMITER: Char = '.'

internal inline fun tokenizeTagName(name: CharSequence): Array<String> {
    if (name.length == 1 && name[0] == TAG_DELIMITER) return emptyArray()

    var currentOffset = 0
    var nextIndex = name.indexOf(TAG_DELIMITER, currentOffset, true)

    if (nextIndex == -1) {
        return arrayOf(name.toString())
    }

    val result = ArrayList<String>()
    do {
        // Skips empty segments, so "a..b" and ".a.b" both give [a, b].
        if (currentOffset != nextIndex) {
            result += name.subSequence(currentOffset, nextIndex).toString()
        }
        currentOffset = nextIndex + 1
        nextIndex = name.indexOf(TAG_DELIMITER, currentOffset, true)
    } while (nextIndex != -1)

    // Adds the last segment after the final delimiter, so "a.b." stops at [a, b].
    if (currentOffset != name.length) {
        result += name.subSequence(currentOffset, name.length).toString()
    }
    return result.toTypedArray()
}
