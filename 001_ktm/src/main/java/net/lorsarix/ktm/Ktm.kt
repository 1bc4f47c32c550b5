package net.lorsarix.ktm

import net.lorsarix.ktm.adapters.BaseKtmAdapterProvider
import net.lorsarix.ktm.base.MContext
import net.lorsarix.ktm.base.MDocument
import net.lorsarix.ktm.base.NodeContext
import net.lorsarix.ktm.base.Renderer
import net.lorsarix.ktm.composition.builder.ContextFactory
import net.lorsarix.ktm.composition.parser.Parser

public object Ktm {
    /** Makes the contexts that templates are rendered with. */
    public val ctx: ContextFactory = ContextFactory()

    /** The global provider, serving the built-in adapters. */
    public val adapters: BaseKtmAdapterProvider = BaseKtmAdapterProvider.make(null, emptyMap())

    /** Parses templates. */
    public val doc: DocumentFactory = DocumentFactory

    public object DocumentFactory {
        public fun string(value: CharSequence): MDocument = Parser.parse(value.toString().reader())
    }
}

/**
 * Parses this template, renders it with [context] and hands each piece of the output to [consumer].
 */
public fun CharSequence.streamRender(context: MContext, consumer: (CharSequence) -> Unit): Unit =
    Renderer.render(Ktm.doc.string(this), NodeContext(context, null), "", consumer)
