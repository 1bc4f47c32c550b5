/*
 * Parses templates through Ktm.doc and compares a compact text form of the resulting tree,
 * covering tag kinds, sections, comments, delimiter changes and standalone lines.
 */
package net.lorsarix.ktm

import org.junit.jupiter.api.Assertions.assertEquals
import net.lorsarix.ktm.base.MDocument
import org.junit.jupiter.api.Test

class ParserTest {
    /**
     * Text is quoted, with `!` when sectionLast; T and U mark escaped and unescaped tags; # and ^
     * mark sections with their name parts and children; > marks a partial followed by its padding.
     */
    private fun MDocument.show(): String = when (this) {
        is MDocument.Static -> "'$content'" + if (sectionLast) "!" else ""
        is MDocument.Tag -> (if (escaped) "T" else "U") + name.toList()
        is MDocument.Section -> (if (inverted) "^" else "#") + name.toList() + parts.map { it.show() }
        is MDocument.Partial -> ">" + name.toList() + "'$padding'"
    }

    private fun parse(text: String) = Ktm.doc.string(text).show()

    @Test
    fun `tags, sections, comments and delimiters`() {
        assertEquals("#[]['a ', T[b], ' ', U[c], ' ', U[d]]", parse("a {{b}} {{{c}}} {{&d}}"))
        assertEquals("#[][#[x, y]['1'!], ^[z]['2'!]]", parse("{{#x.y}}1{{/x.y}}{{^z}}2{{/z}}"))
        assertEquals("#[]['x', T[y], '{{z}}'!]", parse("{{! note }}x{{=<% %>=}}<% y %>{{z}}"))
        // A blank section name is expected to be kept as plain text rather than opening a section.
        assertEquals("#[]['{{ <NO_NAME> }}'!]", parse("{{# }}"))
    }

    @Test
    fun `standalone lines`() {
        // The section tags sit alone on their lines, so those lines vanish with their indentation
        // and line end.
        assertEquals("#[]['A\n', #[s]['B\n'!], 'C'!]", parse("A\n  {{#s}}\nB\n  {{/s}}\nC"))
        assertEquals("#[]['A\r\n', #[s]['B\r\n'!], 'C'!]", parse("A\r\n  {{#s}}\r\nB\r\n  {{/s}}\r\nC"))
        // A standalone partial keeps its two spaces as padding, and its own newline is dropped.
        assertEquals("#[]['\n', >[p]'  ']", parse("\n  {{> p}}\n"))
        // An inline partial gets empty padding, and the text around it stays.
        assertEquals("#[]['<', >[p]'', '>'!]", parse("<{{> p}}>"))
        // Whitespace after a standalone tag and a closing `\r\n` are dropped too.
        assertEquals("#[][#[s]['B\n'!]]", parse("{{#s}}  \nB\n{{/s}} \r\n"))
        assertEquals("#[]['  \n'!]", parse("  \n"))
        assertEquals("#[][#[s]['a'!], '\n'!]", parse("{{# s }}a{{/ s }}\n"))
    }
}
