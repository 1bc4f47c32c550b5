/*
 * Renders a possibly null Double as text: 2.5 becomes "2.5", and null becomes the string "null".
 */
package net.lorsarix.ktm.adapters

import net.lorsarix.ktm.Ktm
import net.lorsarix.ktm.base.MContext

internal object DoubleKtmAdapter : KtmAdapter<Double?> {
    override fun toMustacheContext(adapters: KtmAdapter.Provider, value: Double?): MContext =
        Ktm.ctx.ctxValue(value.toString())

    override fun toString(): String = "KtmAdapter(Double)"
}
