/*
 * A value context that gives the same text at every use, whatever the stack.
 */
package net.lorsarix.ktm.composition.builder.context

import net.lorsarix.ktm.base.MContext
import net.lorsarix.ktm.base.NodeContext

public class ContextValue(private val value: CharSequence) : MContext.Value {
    override fun get(data: NodeContext): CharSequence = value
}
