package net.lorsarix.ktm.example.moons

import net.lorsarix.ktm.Ktm
import net.lorsarix.ktm.adapters.KtmAdapter
import net.lorsarix.ktm.base.MContext

/** Renders each moon's name in capitals; registered for String by the written module. */
object MoonAdapter : KtmAdapter<String> {
    override fun toMustacheContext(adapters: KtmAdapter.Provider, value: String): MContext = Ktm.ctx.value(value.uppercase())
}
