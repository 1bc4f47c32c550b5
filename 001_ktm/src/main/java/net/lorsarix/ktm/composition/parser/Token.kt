package net.lorsarix.ktm.composition.parser

/**
 * A piece of a template. Tags have an even type t, opened by [TAG] at t and closed by [TAG] at t + 1
 * ([Char.MAX_VALUE] when there is no closing char). Text is 32 (whitespace only) or 33, newlines are
 * 65 (`\r`), 66 (`\r\n`) and 67 (`\n`).
 */
internal class Token(val type: Int, val content: CharSequence) {
    companion object {
        private const val NONE: Char = Char.MAX_VALUE

        // Plain {{x}}, {{{x}}}, {{&x}}, {{#x}}, {{^x}}, {{/x}}, {{>x}}, {{!x}}, {{=x=}}
        val TAG: CharArray = charArrayOf(NONE, NONE, '{', '}', '&', NONE, '#', NONE, '^', NONE, '/', NONE, '>', NONE, '!', NONE, '=', '=')

        /** The tag type opened by [c], or 0, a plain variable, when [c] opens none. */
        fun tagTokenIndexFromChar(c: Char): Int = (2 until TAG.size step 2).firstOrNull { TAG[it] == c } ?: 0
    }
}
