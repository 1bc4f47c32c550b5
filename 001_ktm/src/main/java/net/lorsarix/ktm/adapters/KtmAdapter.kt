/*
 * Defines how values become template contexts. The one-argument form delegates to the global
 * Ktm.adapters, and providers look adapters up by TypeKey, with a KType shorthand.
 */
package net.lorsarix.ktm.adapters

import kotlin.reflect.KType

import net.lorsarix.ktm.Ktm
import net.lorsarix.ktm.base.MContext

public interface KtmAdapter<T> {
    public fun toMustacheContext(value: T): MContext = toMustacheContext(Ktm.adapters, value)
    public fun toMustacheContext(adapters: Provider, value: T): MContext

    public interface Provider {
        public operator fun get(kType: TypeKey): KtmAdapter<*>?
        public operator fun get(kType: KType): KtmAdapter<*>? = get(TypeKey(kType))
    }
}
