/*
 * A list context whose iterable is asked for a fresh iterator at each use.
 */
package net.lorsarix.ktm.composition.builder.context

import net.lorsarix.ktm.base.MContext
import net.lorsarix.ktm.base.NodeContext

public class ContextList(private val contexts: Iterable<MContext>) : MContext.List {
    override fun iterator(data: NodeContext): Iterator<MContext> = contexts.iterator()
}
