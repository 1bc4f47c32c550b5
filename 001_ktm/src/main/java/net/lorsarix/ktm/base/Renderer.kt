package net.lorsarix.ktm.base

import net.lorsarix.ktm.composition.builder.context.ContextDocument

/**
 * Walks an [MDocument] with a stack of contexts and hands each piece of output to a consumer.
 */
internal object Renderer {

    /**
     * Renders [document] with [node] on top of the stack, [padding] after each of its own newlines.
     * A section given here is a root: its parts render once.
     */
    fun render(document: MDocument, node: NodeContext, padding: String, consumer: (CharSequence) -> Unit) {
        if (document is MDocument.Section) document.parts.forEach { part(it, node, padding, consumer) }
        else part(document, node, padding, consumer)
    }

    private fun part(part: MDocument, node: NodeContext, padding: String, consumer: (CharSequence) -> Unit) {
        when (part) {
            is MDocument.Static -> consumer(if (padding.isEmpty()) part.content else pad(part, padding))
            is MDocument.Tag -> find(node, part.name)?.accept(node, TagRenderVisitor)
                ?.let { consumer(if (part.escaped) escape(it) else it) }
            is MDocument.Section -> (find(node, part.name) ?: MContext.No).accept(node, SectionVisitor(part, padding, consumer))
            // Only a document renders as a partial, in the current context.
            is MDocument.Partial -> (resolve(find(node, part.name), node) as? ContextDocument)?.let {
                consumer(part.padding)
                render(it.document, node, padding + part.padding, consumer)
            }
        }
    }

    /** The first name is looked up down the stack, each next one inside what the previous gave. */
    private fun find(node: NodeContext, name: Array<String>): MContext? {
        if (name.isEmpty()) return node.context
        val lookup = TagLookup(name[0])
        val first = generateSequence(node) { it.parent }.firstNotNullOfOrNull { it.context.accept(node, lookup) }
        return name.drop(1).fold(first) { found, tag -> found?.accept(node, TagLookup(tag)) }
    }

    private fun resolve(context: MContext?, node: NodeContext): MContext? =
        if (context is MContext.Delegate) resolve(context.get(node), node) else context

    /** Each newline is followed by [padding], but for the final one of a section's last text. */
    private fun pad(static: MDocument.Static, padding: String): CharSequence {
        val last = static.sectionLast && static.content.endsWith('\n')
        val text = static.content.substring(0, static.content.length - if (last) 1 else 0).replace("\n", "\n$padding")
        return if (last) "$text\n" else text
    }

    private fun escape(text: CharSequence): CharSequence = buildString {
        text.forEach {
            when (it) {
                '&' -> append("&amp;")
                '<' -> append("&lt;")
                '>' -> append("&gt;")
                '"' -> append("&quot;")
                else -> append(it)
            }
        }
    }

    /** Finds [tag] in a map, resolving delegates first. */
    private class TagLookup(private val tag: String) : MContext.Visitor.Default<NodeContext, MContext?>(null) {
        override fun map(data: NodeContext, map: MContext.Map): MContext? = map.get(data, tag)
        override fun delegate(data: NodeContext, delegate: MContext.Delegate): MContext? = delegate.get(data).accept(data, this)
    }

    private class SectionVisitor(
        private val section: MDocument.Section,
        private val padding: String,
        private val consumer: (CharSequence) -> Unit,
    ) : MContext.Visitor<NodeContext, Unit> {
        private fun once(node: NodeContext) = render(section, node, padding, consumer)

        override fun no(data: NodeContext, no: MContext.No) { if (section.inverted) once(data) }
        override fun yes(data: NodeContext, yes: MContext.Yes) { if (!section.inverted) once(data) }
        override fun value(data: NodeContext, value: MContext.Value) { if (!section.inverted) once(NodeContext(value, data)) }
        override fun map(data: NodeContext, map: MContext.Map) { if (!section.inverted) once(NodeContext(map, data)) }
        override fun list(data: NodeContext, list: MContext.List) {
            val items = list.iterator(data)
            if (section.inverted) { if (!items.hasNext()) once(data) }
            else items.forEach { once(NodeContext(it, data)) }
        }
        override fun delegate(data: NodeContext, delegate: MContext.Delegate) = delegate.get(data).accept(data, this)
    }
}
