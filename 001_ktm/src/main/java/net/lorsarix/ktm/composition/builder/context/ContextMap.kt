package net.lorsarix.ktm.composition.builder.context

import net.lorsarix.ktm.base.MContext
import net.lorsarix.ktm.base.NodeContext

/** Reads [map] at each lookup, so later changes to it show. */
public class ContextMap(private val map: MutableMap<String, MContext>) : MContext.Map {
    override fun get(data: NodeContext, tag: String): MContext? = map[tag]
}
