package net.lorsarix.ktm.composition.builder.context

import net.lorsarix.ktm.base.MContext
import net.lorsarix.ktm.base.MDocument
import net.lorsarix.ktm.base.NodeContext
import net.lorsarix.ktm.base.Renderer

/**
 * A template: as a partial it renders in the current context, as a value it gives its text rendered
 * in that context.
 */
public class ContextDocument(public val document: MDocument) : MContext.Value {
    override fun get(data: NodeContext): CharSequence = StringBuilder().also { text ->
        Renderer.render(document, data, "") { text.append(it) }
    }
}
