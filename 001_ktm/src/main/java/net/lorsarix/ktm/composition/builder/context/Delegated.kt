package net.lorsarix.ktm.composition.builder.context

import net.lorsarix.ktm.base.MContext
import net.lorsarix.ktm.base.NodeContext

/** Calls [delegate] at each resolution; null gives no. */
public class Delegated(private val delegate: NodeContext.() -> MContext?) : MContext.Delegate {
    override fun get(data: NodeContext): MContext = data.delegate() ?: MContext.No
}
