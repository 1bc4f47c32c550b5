package net.lorsarix.ktm.composition.builder.context

import net.lorsarix.ktm.base.MContext
import net.lorsarix.ktm.base.NodeContext

/** The first of [maps] that holds a tag answers for it. */
public class MultiMapContext(private val maps: List<MContext.Map>) : MContext.Map {
    override fun get(data: NodeContext, tag: String): MContext? = maps.firstNotNullOfOrNull { it.get(data, tag) }
}
