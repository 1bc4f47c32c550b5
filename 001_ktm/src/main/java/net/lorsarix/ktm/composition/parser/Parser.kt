/*
 * Builds a tree of MDocument sections from a character stream. Tokens from TokenParser are
 * buffered one line at a time in the context's peeked list. Each line is then replayed through
 * register, which adds parts to the innermost section on the context.nodes stack. A line holding
 * tags but no value tag and no non-blank text is standalone: its whitespace and line ending are
 * dropped. On such a line, when it holds a partial, its whitespace becomes that partial's padding.
 * Runs of text and newlines merge into one Static part.
 */
package net.lorsarix.ktm.composition.parser

import net.lorsarix.ktm.base.MDocument

internal object Parser {

    fun parse(stream: CharStream): MDocument.Section =
        parse(ParserContext(TokenParser.parse(TokenParserContext(stream)).iterator()))

    private fun parse(context: ParserContext): MDocument.Section {
        var next: Token?
        while (true) {
            // Each pass buffers one more token; at end of input next is null, so the last buffered
            // line is still flushed below.
            next = if (!context.tokens.hasNext()) null else {
                context.peeked.add(context.tokens.next())
                context.peeked[context.peeked.size - 1]
            }

            if (next != null) {
                // Value tags and non-blank text keep the line from being standalone
                if (next.type <= 4 || next.type == 33) context.standaloneLine = false
                if (next.type == 12) context.containPartial = true
                // Keep peeking until a newline token
                if ((next.type and 0x40) == 0) continue
            }

            // A line of one token, such as a lone newline, is registered as is with no standalone
            // check.
            if (context.peeked.size == 1) register(context, context.peeked.removeAt(0))
            // A line of whitespace with no tag is kept as is
            else if (!context.standaloneLine || context.peeked.all { it.type >= 32 })
                context.peeked.forEach { register(context, it) }.apply { context.peeked.clear() }
            else
                context.peeked.forEach {
                    // Every whitespace token on a standalone partial line is collected, so "
                    // {{>p}}\n" gives the padding "  ", while its newline token (type above 12) is
                    // dropped.
                    if (context.containPartial && it.type == 32) context.partialPadding.append(it.content)
                    // Standalone lines only keep their tags
                    if (it.type <= 12) register(context, it)
                }.apply { context.peeked.clear() }

            if (next == null) break
            // Per-line state is reset only after the line is flushed, because the partial padding
            // is read while the line is registered.
            context.standaloneLine = true
            if (context.containPartial) {
                context.containPartial = false
                context.partialPadding.clear()
            }
        }

        val result: MDocument.Section = context.nodes[0]
        // Sections still open at end of input are popped, and each one's trailing Static is marked
        // sectionLast, as a close tag would do.
        while (context.nodes.size > 0) {
            context.nodes[context.nodes.size - 1].parts.lastOrNull()?.let { (it as? MDocument.Static)?.sectionLast = true }
            context.nodes.removeAt(context.nodes.size -1)
        }
        return result
    }

    private fun register(context: ParserContext, token: Token) { when (token.type) {
        // Value tags
        0, 2, 4 ->
            context.nodes[context.nodes.size - 1].parts.add(MDocument.Tag(token.content.tokenizeTagName(), token.type == 0))

        // Section openings
        6, 8 -> MDocument.Section(token.content.tokenizeTagName(), token.type == 8).also {
            context.nodes[context.nodes.size - 1].parts.add(it)
            context.nodes.add(it)
        }

        // Section closing
        10 -> {
            context.nodes[context.nodes.size - 1].parts.lastOrNull()?.let { (it as? MDocument.Static)?.sectionLast = true }
            // A close tag whose name differs from the innermost section's leaves the stack
            // unchanged.
            if (token.content.tokenizeTagName().contentEquals(context.nodes[context.nodes.size - 1].name))
                context.nodes.removeAt(context.nodes.size - 1)
        }

        // Partial
        12 -> context.nodes[context.nodes.size - 1].parts.add(MDocument.Partial(token.content.tokenizeTagName(), context.partialPadding.toString()))

        // Text and newlines
        32, 33 -> context.getOrCreateLastStaticDocument().content.append(token.content)
        65 -> context.getOrCreateLastStaticDocument().content.append('\r')
        66 -> context.getOrCreateLastStaticDocument().content.append("\r\n")
        67 -> context.getOrCreateLastStaticDocument().content.append('\n')

        else -> {/* Ignore */}
    } }

    /**
     * Splits a dotted name and skips empty segments: "a..b." gives ["a", "b"], and a lone "."
     * gives an empty array.
     */
    private fun CharSequence.tokenizeTagName(): Array<String> {
        if (length == 1 && this[0] == '.') return arrayOf()
        var currentOffset = 0
        var nextIndex = indexOf('.', currentOffset, true)
        if (nextIndex == -1) return arrayOf(toString())
        val result = ArrayList<String>()
        do {
            if (currentOffset != nextIndex) result.add(subSequence(currentOffset, nextIndex).toString())
            currentOffset = nextIndex + 1
            nextIndex = indexOf('.', currentOffset, true)
        } while (nextIndex != -1)
        if (currentOffset != length) result.add(subSequence(currentOffset, length).toString())
        return result.toTypedArray()
    }

    private fun ParserContext.getOrCreateLastStaticDocument(): MDocument.Static {
        val node = nodes[nodes.size - 1]
        // Text keeps appending to the same Static until a tag, section or partial part follows it.
        return node.parts.lastOrNull()?.let { it as? MDocument.Static } ?: MDocument.Static().also { node.parts.add(it) }
    }

}
