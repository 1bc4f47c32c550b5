package net.lorsarix.ktm.base

/**
 * A parsed template. Names are tag names split on '.', empty for `.`, the current context.
 */
public sealed class MDocument {
    /** `{{#name}}` or, [inverted], `{{^name}}`. The root of a template is a section with no name. */
    public class Section(public val name: Array<String>, public val inverted: Boolean) : MDocument() {
        public val parts: MutableList<MDocument> = ArrayList()
    }

    /** `{{name}}` when [escaped], `{{{name}}}` or `{{&name}}` otherwise. */
    public class Tag(public val name: Array<String>, public val escaped: Boolean) : MDocument()

    /** Text. [sectionLast] marks the last part of a section: no padding follows its final newline. */
    public class Static : MDocument() {
        public val content: StringBuilder = StringBuilder()
        public var sectionLast: Boolean = false
    }

    /** `{{>name}}`; [padding] is the whitespace before a standalone partial. */
    public class Partial(public val name: Array<String>, public val padding: String) : MDocument()
}
