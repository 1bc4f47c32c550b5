/*
 * Renders an Int as a value context from its text form. A null value becomes the string "null".
 */
package net.lorsarix.ktm.adapters

import net.lorsarix.ktm.Ktm
import net.lorsarix.ktm.base.MContext

object IntKtmAdapter : KtmAdapter<Int?> {
    override fun toString(): String = "KtmAdapter(Int)"
    override fun toMustacheContext(adapters: KtmAdapter.Provider, value: Int?): MContext = Ktm.ctx.ctxValue(value.toString())
}
