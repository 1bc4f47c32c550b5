/*
 * Renders small templates with contexts built by Ktm.ctx, using the shared render helper, to pin
 * down builders, merging, live maps and delegates.
 */
package net.lorsarix.ktm

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ContextFactoryTest {
    private val ctx = Ktm.ctx

    @Test
    fun `builders, values, lists and maps`() {
        // `b` is set to null, so it must act as absent and only the inverted section prints its
        // dash.
        assertEquals("1-", render("{{a}}{{^b}}-{{/b}}", ctx.make { "a" by "1"; "b" by (null as String?) }))
        assertEquals("xy", render("{{#.}}{{.}}{{/.}}", ctx.makeList { +"x"; +"y" }))
        // The test expects a list made from an empty list and a map made from an empty map each to
        // render their section once.
        assertEquals("onceonce", render("{{#l}}once{{/l}}{{#m}}once{{/m}}", ctx.ctxMap("l" to ctx.list(emptyList()), "m" to ctx.map(emptyMap()))))
        // A null list must render the section zero times.
        assertEquals("", render("{{#l}}once{{/l}}", ctx.ctxMap("l" to ctx.list(null))))
    }

    @Test
    fun `merge lets the later map win and drops what is no map`() {
        val merged = ctx.merge(ctx.map("k" to "a", "only" to "A"), ctx.map("k" to "b"), ctx.value("dropped"))
        assertEquals("b A", render("{{k}} {{only}}", merged))
    }

    @Test
    fun `a mutable map given to ctxMap shows later entries`() {
        val m = mutableMapOf("a" to ctx.value("1"))
        val map = ctx.ctxMap(m)
        // Added after ctxMap was called, yet `{{b}}` must still find it.
        m["b"] = ctx.value("2")
        assertEquals("12", render("{{a}}{{b}}", map))
    }

    @Test
    fun `delegated maps and lists are asked again at each use`() {
        val d = ctx.ctxMap(
            "d" to ctx.delegateMap { tag -> ctx.value(tag.uppercase()) },
            "l" to ctx.delegateList { listOf(ctx.value("1"), ctx.value("2")).iterator() },
        )
        // `d.hi` hands `hi` to the delegate map, giving HI; the list delegate is asked once per
        // section, so both sections get a fresh iterator.
        assertEquals("HI 12 12", render("{{d.hi}} {{#l}}{{.}}{{/l}} {{#l}}{{.}}{{/l}}", d))
    }
}
