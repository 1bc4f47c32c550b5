/*
 * Lets an adapter written for a supertype R serve a subtype T by handing every value straight to
 * the delegate; type only labels toString.
 */
package net.lorsarix.ktm.adapters

import kotlin.reflect.KType
import net.lorsarix.ktm.base.MContext

internal class DelegatedKtmAdapter<T : R, R>(
    private val type: KType,
    private val delegate: KtmAdapter<R>,
) : KtmAdapter<T> {
    override fun toMustacheContext(adapters: KtmAdapter.Provider, value: T): MContext =
        delegate.toMustacheContext(adapters, value)

    override fun toString(): String = "DelegatedKtmAdapter($type using '$delegate')"
}
