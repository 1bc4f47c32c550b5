/*
 * Turns a character stream into a lazy sequence of Tokens by switching between a static-text mode
 * and an in-tag mode. parse wraps parseTokens in a sequence builder, so characters are read only
 * as tokens are consumed. All scanning state lives in the shared TokenParserContext, which both
 * the loop and pushStatic change: the one-char lookahead, the read buffer, the delimiter match
 * position, the current delimiters and the tag type. firstWord and lastWord split a
 * delimiter-change tag's content into the new start and stop delimiters.
 */
package net.lorsarix.ktm.composition.parser

object TokenParser {

    internal fun parse(context: TokenParserContext) = sequence { parseTokens(context) }

    // Tag types: -1 = not read yet, 0 = plain variable, 16 = delimiter change ('=')
    private suspend fun SequenceScope<Token>.parseTokens(ctx: TokenParserContext) {
        while (true) {
            // Char.MIN_VALUE in peeked means no lookahead is held. A read() result of -1 becomes
            // Char.MAX_VALUE through toChar(), and that value is treated as end of input.
            val current = if (ctx.peeked != Char.MIN_VALUE) ctx.peeked else ctx.reader.read().toChar().also { ctx.peeked = it }
            if (ctx.peeked != Char.MIN_VALUE) {
                ctx.readBuffer.append(ctx.peeked)
                ctx.peeked = Char.MIN_VALUE
            }
            // The counter equals the current char's index only while every earlier buffered char
            // is whitespace, so it holds the length of the leading whitespace run, which
            // pushStatic compares with the content length.
            if (ctx.whiteContentLastIndex == ctx.readBuffer.length - 1 && current.isWhitespace()) ctx.whiteContentLastIndex++
            if (current == Char.MAX_VALUE) {
                // Remove the end-of-input char from the read buffer, then push the static content
                ctx.readBuffer.setLength(ctx.readBuffer.length - 1)
                pushStatic(ctx, 0)
                return
            } else if (ctx.searchingDelimStart) {
                // For a lone '\r', the looked-ahead char stays in peeked for the next pass. For
                // "\r\n", both chars are trimmed and a single RN token follows the text.
                if (current == '\r') {
                    val nextChar = if (ctx.peeked != Char.MIN_VALUE) ctx.peeked else ctx.reader.read().toChar().also { ctx.peeked = it }
                    if (nextChar == '\n') {
                        if (ctx.peeked != Char.MIN_VALUE) {
                            ctx.readBuffer.append(ctx.peeked)
                            ctx.peeked = Char.MIN_VALUE
                        }
                        pushStatic(ctx, 2)
                        yield(RN)
                        ctx.delimMatchIdx = 0
                    } else {
                        pushStatic(ctx, 1)
                        yield(R)
                        ctx.delimMatchIdx = 0
                    }
                } else if (current == '\n') {
                    pushStatic(ctx, 1)
                    yield(N)
                    ctx.delimMatchIdx = 0
                } else if (current != ctx.startDelim[ctx.delimMatchIdx]) {
                    ctx.delimMatchIdx = 0
                } else if (++ctx.delimMatchIdx == ctx.startDelim.length) {
                    ctx.delimMatchIdx = 0
                    // The matched delimiter chars are already in the buffer, so they are cut off
                    // before the text is pushed.
                    pushStatic(ctx, ctx.startDelim.length)
                    ctx.searchingDelimStart = false
                }
                continue
            } else if (current.isWhitespace() && ctx.tagType != 16) {
                ctx.readBuffer.setLength(ctx.readBuffer.length - 1) // Remove the whitespace
                ctx.delimMatchIdx = 0
            } else if (ctx.tagType == -1) {
                // For a plain variable the first char is part of the name, so it stays in the
                // buffer.
                ctx.tagType = Token.tagTokenIndexFromChar(current)
                if (ctx.tagType != 0) ctx.readBuffer.setLength(ctx.readBuffer.length - 1) // Remove the TAG
            } else if (current == ctx.stopDelim[ctx.delimMatchIdx]) {
                if (++ctx.delimMatchIdx != ctx.stopDelim.length) continue
                ctx.delimMatchIdx = 0
                ctx.readBuffer.setLength(ctx.readBuffer.length - ctx.stopDelim.length)

                // Remove TAG after content
                val closingTag = Token.TAG[ctx.tagType + 1]
                if (closingTag != Char.MAX_VALUE) {
                    // When the closing char equals the stop delimiter's last char, the delimiter
                    // matches one char early and the real last char is still unread. That char is
                    // peeked and appended so the indexOfLast below strips it.
                    if (ctx.stopDelimiterBewareChar == closingTag) {
                        val nextChar = if (ctx.peeked != Char.MIN_VALUE) ctx.peeked else ctx.reader.read().toChar().also { ctx.peeked = it }
                        // Consume the next char when it is both the closing tag and the stop delimiter's last char
                        if (nextChar == ctx.stopDelim[ctx.stopDelim.length - 1] && nextChar == closingTag && ctx.peeked != Char.MIN_VALUE) ctx.readBuffer.append(ctx.peeked).also { ctx.peeked = Char.MIN_VALUE }
                    }
                    // Everything from the last closing char onward is dropped. With no closing
                    // char found, the tag falls back to type 0, a plain variable.
                    val removeIndex = ctx.readBuffer.indexOfLast { it == closingTag }
                    if (removeIndex != -1) ctx.readBuffer.setLength(removeIndex)
                    else ctx.tagType = 0
                }

                val content = ctx.readBuffer
                    .toString()
                    .also { ctx.readBuffer.clear(); ctx.whiteContentLastIndex = 0 }

                // An empty tag does not fail: it becomes static text showing both delimiters
                // around <NO_NAME>.
                if (content.isBlank()) {
                    ctx.readBuffer.append("${ctx.startDelim} <NO_NAME> ${ctx.stopDelim}")
                    pushStatic(ctx, 0)
                    ctx.searchingDelimStart = true
                    ctx.tagType = -1
                    continue
                }

                // Example: content "<% %>" sets the start delimiter to "<%" and the stop delimiter
                // to "%>" for all later input.
                if (ctx.tagType == 16) {
                    ctx.startDelim = firstWord(content)
                    ctx.stopDelim = lastWord(content)
                }
                yield(Token(ctx.tagType, content))
                ctx.searchingDelimStart = true
                ctx.tagType = -1
            } else {
                // Any other char inside a tag breaks a partial stop-delimiter match.
                ctx.delimMatchIdx = 0
            }
        }
    }

    /**
     * Needs at least one non-whitespace char, which the blank check before the call ensures;
     * otherwise start would stay -1.
     */
    private fun firstWord(text: CharSequence): CharSequence {
        var start = -1
        for (i in text.indices) {
            if (start == -1) {
                if (text[i].isWhitespace().not()) start = i
            } else {
                if (text[i].isWhitespace()) return text.subSequence(start, i)
            }
        }
        return text.subSequence(start, text.length)
    }

    /**
     * Scanning backwards, end marks one past the last non-whitespace char and the run stops at the
     * next whitespace. Example: "<% %>" gives end 5 and returns subSequence(3, 5), "%>".
     */
    private fun lastWord(text: CharSequence): CharSequence {
        var end = -1
        for (i in text.indices.reversed()) {
            if (end == -1) {
                if (text[i].isWhitespace().not()) end = i +1 
            } else {
                if (text[i].isWhitespace()) return text.subSequence(i +1 , end)
            }
        }
        return text.subSequence(0, end)
    }

    // Pushes the buffered text as a static token: 32 when whitespace only, 33 otherwise. The
    // whitespace run may also hold the trimmed newline chars, so it can be longer than the content.
    private suspend fun SequenceScope<Token>.pushStatic(ctx: TokenParserContext, trimEndBy: Int) {
        // Example: buffer "  \n" with trimEndBy 1 gives content "  ". The whitespace count is 3,
        // which is at least 2, so a 32 token is yielded.
        val content = ctx.readBuffer.substring(0, ctx.readBuffer.length - trimEndBy)
            .also { ctx.readBuffer.clear() }
        // Empty content yields no token, but the counter is still reset.
        if (content.isNotEmpty()) {
            if (ctx.whiteContentLastIndex >= content.length) yield(Token(32, content))
            else yield(Token(33, content))
        }
        ctx.whiteContentLastIndex = 0
    }

    // Constant tokens
    private val RN = Token(66, "")
    private val N = Token(67, "")
    private val R = Token(65, "")
}
