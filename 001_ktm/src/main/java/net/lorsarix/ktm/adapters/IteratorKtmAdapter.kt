/*
 * Exposes a single-use Iterator to templates as a list context. Each item is adapted by the
 * provider's adapter for type, or the result is Ktm.ctx.no when no such adapter exists.
 */
package net.lorsarix.ktm.adapters

import kotlin.reflect.KType

import net.lorsarix.ktm.Ktm
import net.lorsarix.ktm.base.MContext
import net.lorsarix.ktm.base.NodeContext

public class IteratorKtmAdapter(private val type: KType) : KtmAdapter<Iterator<*>> {
    override fun toString(): String = "KtmAdapter(Iterator<$type>)"
    override fun toMustacheContext(adapters: KtmAdapter.Provider, value: Iterator<*>): MContext {
        val found = adapters[TypeKey(type)] as? KtmAdapter<Any?> ?: return Ktm.ctx.no
        return object : MContext.List {
            // Every traversal shares the same underlying iterator.
            override fun iterator(data: NodeContext) = object : Iterator<MContext> {
                // A second traversal resumes where the first stopped, so after one full pass it
                // yields nothing.
                override fun hasNext(): Boolean = value.hasNext()
                override fun next(): MContext = found.toMustacheContext(adapters, value.next())
            }
        }
    }
}
