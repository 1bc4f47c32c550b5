/*
 * Renders templates end to end through streamRender with hand-built contexts, checking escaping,
 * stack lookup, section kinds, standalone lines, delegates and partial indentation.
 */
package net.lorsarix.ktm

import net.lorsarix.ktm.base.MContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/**
 * Joins every piece that streamRender hands out into one string; the other test files reuse it.
 */
fun render(template: String, context: MContext): String = buildString { template.streamRender(context) { append(it) } }

class RenderTest {
    private val ctx = Ktm.ctx

    @Test
    fun `variables are escaped, looked up through the stack and by dotted names`() {
        val n = ctx.map("n" to "<b>\"A\" & B</b>")
        // Only `{{n}}` is escaped: `&`, `<`, `>` and `"` become entities, while the triple and `&`
        // forms pass through unchanged.
        assertEquals("Hi &lt;b&gt;&quot;A&quot; &amp; B&lt;/b&gt;! <b>\"A\" & B</b> <b>\"A\" & B</b>", render("Hi {{n}}! {{{n}}} {{&n}}", n))
        // A missing name renders nothing rather than failing.
        assertEquals("[]", render("[{{missing}}]", n))
        assertEquals("x", render("{{a.b}}", ctx.ctxMap("a" to ctx.map("b" to "x"))))
        val items = ctx.ctxMap("items" to ctx.ctxList(ctx.map("name" to "A"), ctx.map("name" to "B")), "sep" to ctx.value(","))
        // `sep` is not in the item maps, so the lookup falls down the stack to the outer map for
        // each item.
        assertEquals("A,B,", render("{{#items}}{{name}}{{sep}}{{/items}}", items))
    }

    @Test
    fun `sections and inverted sections for each kind`() {
        // No and an empty list both count as absent for an inverted section.
        for (l in listOf(ctx.no, ctx.ctxList())) assertEquals("none", render("{{^l}}none{{/l}}", ctx.ctxMap("l" to l)))
        assertEquals("none", render("{{^l}}none{{/l}}", ctx.ctxMap()))
        for (l in listOf(ctx.yes, ctx.list("a"))) assertEquals("", render("{{^l}}none{{/l}}", ctx.ctxMap("l" to l)))
        assertEquals("once", render("{{#y}}once{{/y}}", ctx.ctxMap("y" to ctx.yes)))
        // The delegate is resolved first, and its value becomes `.` inside the section.
        assertEquals("v", render("{{#y}}{{.}}{{/y}}", ctx.ctxMap("y" to ctx.delegate { ctx.value("v") })))
    }

    @Test
    fun `standalone lines, line ends and delimiters`() {
        val yes = ctx.ctxMap("yes" to ctx.yes)
        assertEquals("a\nb\nc", render("a\n{{! c }}\n  {{#yes}}\nb\n  {{/yes}}\nc", yes))
        assertEquals("a\r\nb\r\nc", render("a\r\n{{! c }}\r\n  {{#yes}}\r\nb\r\n  {{/yes}}\r\nc", yes))
        // After the switch to `<% %>`, `{{n}}` is plain text.
        assertEquals("T{{n}}", render("{{=<% %>=}}<% n %>{{n}}", ctx.map("n" to "T")))
    }

    @Test
    fun `a delegate is resolved at each use`() {
        var calls = 0
        // The lambda runs at each use, so the two tags render 1 and then 2.
        assertEquals("1 2", render("{{d}} {{d}}", ctx.ctxMap("d" to ctx.delegateValue { "${++calls}" })))
    }

    @Test
    fun `partials render documents in the current context, indented when standalone`() {
        val p = ctx.ctxMap("p" to ctx.document("[{{n}}]"), "n" to ctx.value("T"))
        assertEquals("<[T]>", render("<{{> p}}>", p))
        assertEquals("<>", render("<{{> p}}>", ctx.ctxMap()))
        val partial = ctx.ctxMap("partial" to ctx.document("|\n{{{content}}}\n|\n"), "content" to ctx.value("<\n->"))
        // The partial is indented by one space: each static newline gets that space except the
        // final one, while the newline inside `content` stays unpadded because only static text is
        // padded.
        assertEquals("\\\n |\n <\n->\n |\n/\n", render("\\\n {{>partial}}\n/\n", partial))
        val lines = ctx.ctxMap("p" to ctx.document(">\n>"))
        // The partial's last text has no trailing newline, so the outer `>` follows it on the same
        // line.
        assertEquals("  >\n  >>", render("  {{>p}}\n>", lines))
        assertEquals(">\n  >\n  >", render(">\n  {{>p}}", lines))
    }
}
