package net.lorsarix.ktm.composition.parser

internal class TokenParserContext(val reader: CharStream) {
    /** The char read ahead, [Char.MIN_VALUE] when there is none. */
    var peeked: Char = Char.MIN_VALUE
    val readBuffer: StringBuilder = StringBuilder()
    var whiteContentLastIndex: Int = 0
    var searchingDelimStart: Boolean = true
    var delimMatchIdx: Int = 0
    var startDelim: CharSequence = "{{"
    var stopDelim: CharSequence = "}}"
    var tagType: Int = -1

    /** The last char of the stop delimiter, following its changes. */
    val stopDelimiterBewareChar: Char get() = stopDelim[stopDelim.length - 1]
}
