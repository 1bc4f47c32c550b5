/*
 * Checks the built-in adapters, custom providers and modules by adapting values and rendering the
 * resulting contexts.
 */
package net.lorsarix.ktm.adapters

import kotlin.reflect.KType
import kotlin.reflect.typeOf
import net.lorsarix.ktm.Ktm
import net.lorsarix.ktm.base.MContext
import net.lorsarix.ktm.render
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AdaptersTest {
    /**
     * Prints each element of the current context followed by a space.
     */
    private val items = "{{#.}}{{.}} {{/.}}"

    @Suppress("UNCHECKED_CAST")
    private fun <T> adapt(provider: KtmAdapter.Provider, type: KType, value: T): MContext =
        (provider[type] as KtmAdapter<T>).toMustacheContext(provider, value)

    private fun text(name: String) = object : KtmAdapter<String> {
        override fun toMustacheContext(adapters: KtmAdapter.Provider, value: String): MContext = Ktm.ctx.value("$name:$value")
    }

    @Test
    fun `built-in adapters`() {
        assertEquals("1 2 3 ", render(items, adapt(Ktm.adapters, typeOf<List<Int>>(), listOf(1, 2, 3))))
        // Set is not named among the built-ins, but as an Iterable it still gets the iterable
        // adapter.
        assertEquals("1.5 2.0 ", render(items, adapt(Ktm.adapters, typeOf<Set<Double>>(), setOf(1.5, 2.0))))
        assertEquals("1 2 ", render(items, adapt(Ktm.adapters, typeOf<IntArray>(), intArrayOf(1, 2))))
        assertEquals("1.5 ", render(items, adapt(Ktm.adapters, typeOf<FloatArray>(), floatArrayOf(1.5f))))
        assertEquals("1.0 ", render(items, adapt(Ktm.adapters, typeOf<DoubleArray>(), doubleArrayOf(1.0))))
        // The test expects a null Int to render as the text `null`.
        assertEquals("null", render("{{.}}", IntKtmAdapter.toMustacheContext(null)))
        assertEquals("1.0", render("{{.}}", DoubleKtmAdapter.toMustacheContext(1.0)))
    }

    @Test
    fun `an element type with no adapter gives no`() {
        val bytes = byteArrayOf(1, 2)
        // The built-ins have no Byte adapter, so the array must act as absent.
        assertEquals("none", render("{{^.}}none{{/.}}", adapt(Ktm.adapters, typeOf<ByteArray>(), bytes)))
        val byteAdapter = object : KtmAdapter<Byte> {
            override fun toMustacheContext(adapters: KtmAdapter.Provider, value: Byte): MContext = Ktm.ctx.value("b$value")
        }
        // Registering a Byte adapter on top of the built-ins lets the elements render as b1 and
        // b2.
        val provider = BaseKtmAdapterProvider.make(Ktm.adapters) { +byteAdapter }
        assertEquals("b1 b2 ", render(items, adapt(provider, typeOf<ByteArray>(), bytes)))
    }

    @Test
    fun `an iterator is walked once`() {
        val context = adapt(Ktm.adapters, typeOf<Iterator<Int>>(), listOf(1, 2).iterator())
        // The second section finds the iterator exhausted and renders nothing.
        assertEquals("1 2 |", render("$items|$items", context))
    }

    @Test
    fun `a provider looks up the exact type, then star arguments, then its backing, then the built-ins`() {
        val backing = BaseKtmAdapterProvider.make(null) { +text("backing") }
        val stars = BaseKtmAdapterProvider.make(backing) { associate(typeOf<List<*>>(), text("stars")) }
        // List<String> has no exact entry here, so the `List<*>` entry answers.
        assertEquals("stars:[a]", render("{{.}}", adapt(stars, typeOf<List<String>>(), "[a]")))
        val exact = BaseKtmAdapterProvider.make(backing) { associate(typeOf<List<*>>(), text("stars")); associate(typeOf<List<String>>(), text("exact")) }
        // With both entries present, the exact type wins over the star form.
        assertEquals("exact:[a]", render("{{.}}", adapt(exact, typeOf<List<String>>(), "[a]")))
        assertEquals("backing:s", render("{{.}}", adapt(stars, typeOf<String>(), "s")))
        // Int is registered nowhere, so the built-in adapter answers.
        assertEquals("7", render("{{.}}", adapt(stars, typeOf<Int>(), 7)))
    }

    @Test
    fun `modules configured later win, the module itself last`() {
        class Module(private val name: String) : KtmAdapterModule() {
            override fun KtmAdapterProviderBuilder.configure() { +text(name) }
        }
        val none = object : KtmAdapterModule() {
            override fun KtmAdapterProviderBuilder.configure() {}
        }
        // The module's own configuration runs last, so its adapter beats m1 and m2.
        assertEquals("own:s", render("{{.}}", adapt(Module("own").createAdapters(Module("m1"), Module("m2")), typeOf<String>(), "s")))
        // When the module registers nothing, the later module m2 wins over m1.
        assertEquals("m2:s", render("{{.}}", adapt(none.createAdapters(Module("m1"), Module("m2")), typeOf<String>(), "s")))
    }
}
