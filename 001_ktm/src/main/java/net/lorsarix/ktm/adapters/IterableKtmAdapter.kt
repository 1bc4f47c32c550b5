package net.lorsarix.ktm.adapters

import kotlin.reflect.KType

import net.lorsarix.ktm.Ktm
import net.lorsarix.ktm.base.MContext
import net.lorsarix.ktm.base.NodeContext

/**
 * Adapts an [Iterable] to be used into the template engine.
 * If a [KtmAdapter] is registered for its inner [type] each item of the iterable will be transformed
 * into a [MContext] for the template engine, else the whole iterable will be transformed to `Ktm.ctx.no`.
 */
public class IterableKtmAdapter(private val type: KType) : KtmAdapter<Iterable<*>> {
    override fun toString(): String = "KtmAdapter(Iterable<$type>)"
    override fun toMustacheContext(adapters: KtmAdapter.Provider, value: Iterable<*>): MContext {
        val found = adapters[TypeKey(type)] as? KtmAdapter<Any?> ?: return Ktm.ctx.no
        return object : MContext.List {
            override fun iterator(data: NodeContext) = object : Iterator<MContext> {
                // Each call to iterator starts a new pass over value, so repeated traversals see
                // every item again, unlike IteratorKtmAdapter.
                private val iterator = value.iterator()
                override fun hasNext(): Boolean = iterator.hasNext()
                // Items go to the found adapter exactly as they are, nulls included.
                override fun next(): MContext = found.toMustacheContext(adapters, iterator.next())
            }
        }
    }
}
