/*
 * Turns a DoubleArray into a list context whose items are built only while it is iterated,
 * converting each element with the Double adapter from the provider.
 */
package net.lorsarix.ktm.adapters

import kotlin.reflect.typeOf
import net.lorsarix.ktm.Ktm
import net.lorsarix.ktm.base.MContext
import net.lorsarix.ktm.base.NodeContext

internal object DoubleArrayKtmAdapter : KtmAdapter<DoubleArray> {

    @Suppress("UNCHECKED_CAST")
    override fun toMustacheContext(adapters: KtmAdapter.Provider, value: DoubleArray): MContext {
        // Resolved once per array rather than per element; a missing or non-adapter result turns
        // the whole array into Ktm.ctx.no.
        val adapter: KtmAdapter<Any?> = adapters.get(TypeKey(typeOf<Double>())) as? KtmAdapter<Any?> ?: return Ktm.ctx.no
        return object : MContext.List {
            override fun iterator(data: NodeContext): Iterator<MContext> = object : Iterator<MContext> {
                private val iterator: kotlin.collections.DoubleIterator = value.iterator()
                override fun hasNext(): Boolean = iterator.hasNext()
                // nextDouble reads the primitive directly, and it is boxed only when handed to the
                // Any? adapter.
                override fun next(): MContext = adapter.toMustacheContext(adapters, iterator.nextDouble())
            }
        }
    }

    override fun toString(): String = "KtmAdapter(DoubleArray)"
}
