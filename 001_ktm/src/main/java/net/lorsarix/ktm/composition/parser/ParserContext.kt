package net.lorsarix.ktm.composition.parser

import net.lorsarix.ktm.base.MDocument

internal class ParserContext(val tokens: Iterator<Token>) {
    /** The tokens of the current line. */
    val peeked: MutableList<Token> = ArrayList()
    var standaloneLine: Boolean = true
    var containPartial: Boolean = false
    val partialPadding: StringBuilder = StringBuilder()

    /** The open sections, the root first. */
    val nodes: MutableList<MDocument.Section> = mutableListOf(MDocument.Section(arrayOf(), false))
}
