package net.lorsarix.ktm.composition.builder

import net.lorsarix.ktm.Ktm
import net.lorsarix.ktm.adapters.KtmAdapter
import net.lorsarix.ktm.adapters.TypeKey
import net.lorsarix.ktm.base.MContext
import net.lorsarix.ktm.composition.builder.context.ContextMap

/**
 * Collects the entries of a map context; adapters are looked up through [adapters].
 */
public class ContextMapBuilder(private val adapters: KtmAdapter.Provider) : KtmAdapter.Provider {
    private val entries: MutableMap<String, MContext> = mutableMapOf()

    override fun get(kType: TypeKey): KtmAdapter<*>? = adapters[kType]

    /** A null [value] gives no. */
    public infix fun String.by(value: CharSequence?) {
        entries[this] = Ktm.ctx.value(value)
    }

    public infix fun String.by(value: MContext) {
        entries[this] = value
    }

    public fun build(): ContextMap = Ktm.ctx.ctxMap(entries)
}
