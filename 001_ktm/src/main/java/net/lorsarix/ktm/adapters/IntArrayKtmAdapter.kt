/*
 * Exposes an IntArray to templates as a list context. Each element becomes a context through the
 * provider's Int adapter, which is looked up once per call.
 */
package net.lorsarix.ktm.adapters

import kotlin.reflect.typeOf

import net.lorsarix.ktm.Ktm
import net.lorsarix.ktm.base.MContext
import net.lorsarix.ktm.base.NodeContext

object IntArrayKtmAdapter : KtmAdapter<IntArray> {
    override fun toString(): String = "KtmAdapter(IntArray)"
    override fun toMustacheContext(adapters: KtmAdapter.Provider, value: IntArray): MContext {
        // With no Int adapter registered, the whole array becomes Ktm.ctx.no instead of a list.
        val found = adapters[TypeKey(typeOf<Int>())] as? KtmAdapter<Any?> ?: return Ktm.ctx.no

        return object : MContext.List {
            override fun iterator(data: NodeContext) = object : Iterator<MContext> {
                private val iterator = value.iterator()
                override fun hasNext(): Boolean = iterator.hasNext()
                override fun next(): MContext = found.toMustacheContext(adapters, iterator.nextInt())
            }
        }
    }
}
