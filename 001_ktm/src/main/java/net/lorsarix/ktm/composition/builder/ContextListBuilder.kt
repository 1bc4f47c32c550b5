package net.lorsarix.ktm.composition.builder

import net.lorsarix.ktm.Ktm
import net.lorsarix.ktm.adapters.KtmAdapter
import net.lorsarix.ktm.adapters.TypeKey
import net.lorsarix.ktm.base.MContext
import net.lorsarix.ktm.composition.builder.context.ContextList

/**
 * Collects the items of a list context; adapters are looked up through [adapters].
 */
public class ContextListBuilder(private val adapters: KtmAdapter.Provider) : KtmAdapter.Provider {
    private val items: MutableList<MContext> = mutableListOf()

    override fun get(kType: TypeKey): KtmAdapter<*>? = adapters[kType]

    /** A null text gives no. */
    public operator fun CharSequence?.unaryPlus() {
        items += Ktm.ctx.value(this)
    }

    public operator fun MContext.unaryPlus() {
        items += this
    }

    public fun build(): ContextList = Ktm.ctx.ctxList(items)
}
