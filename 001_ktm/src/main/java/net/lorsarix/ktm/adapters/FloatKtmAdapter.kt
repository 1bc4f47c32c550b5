/*
 * Renders a possibly null Float through toString, so 1.5f yields "1.5" and null yields the text
 * "null".
 */
package net.lorsarix.ktm.adapters

import net.lorsarix.ktm.Ktm
import net.lorsarix.ktm.base.MContext

internal object FloatKtmAdapter : KtmAdapter<Float?> {
    override fun toMustacheContext(adapters: KtmAdapter.Provider, value: Float?): MContext {
        return Ktm.ctx.ctxValue(value.toString())
    }

    override fun toString(): String = "KtmAdapter(Float)"
}
