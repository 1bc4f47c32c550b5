/*
 * Turns a list of planets into a mustache context through adapters from AutoKtmAdaptersModule,
 * adds a title and a partial template, then streams the rendered text to standard output.
 */
package net.lorsarix.ktm.example

import kotlin.reflect.typeOf
import net.lorsarix.ktm.Ktm
import net.lorsarix.ktm.adapters.KtmAdapter
import net.lorsarix.ktm.base.MContext
import net.lorsarix.ktm.streamRender

data class Planet(val name: String, val moons: List<String>)

/** Registered by the AutoKtmAdaptersModule that KSP writes for this module. */
object PlanetAdapter : KtmAdapter<Planet> {
    override fun toMustacheContext(adapters: KtmAdapter.Provider, value: Planet): MContext = Ktm.ctx.make(adapters) {
        "name" by value.name
        "moons" by adapt(value.moons)
    }
}

/**
 * typeOf keeps type arguments, so List<Planet> and List<String> are distinct lookup keys; the cast
 * to KtmAdapter<T> is unchecked.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T> KtmAdapter.Provider.adapt(value: T): MContext =
    (this[typeOf<T>()] as KtmAdapter<T>).toMustacheContext(this, value)

fun main() {
    val adapters = AutoKtmAdaptersModule.createAdapters()
    // The planet partial renders once per item; Venus's empty moons list takes the inverted
    // section and prints none.
    val context = Ktm.ctx.make(adapters) {
        "title" by "Planets"
        "planets" by adapt(listOf(Planet("Earth", listOf("Moon")), Planet("Mars", listOf("Phobos", "Deimos")), Planet("Venus", emptyList())))
        "planet" by Ktm.ctx.document("{{name}}\n  moons:{{#moons}} {{.}}{{/moons}}{{^moons}} none{{/moons}}\n")
    }
    "{{title}}\n{{#planets}}\n  {{> planet}}\n{{/planets}}".streamRender(context) { print(it) }
}
