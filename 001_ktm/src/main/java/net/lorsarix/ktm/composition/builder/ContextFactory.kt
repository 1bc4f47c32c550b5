package net.lorsarix.ktm.composition.builder

import net.lorsarix.ktm.Ktm
import net.lorsarix.ktm.adapters.KtmAdapter
import net.lorsarix.ktm.base.MContext
import net.lorsarix.ktm.base.MDocument
import net.lorsarix.ktm.base.NodeContext
import net.lorsarix.ktm.composition.builder.context.ContextDocument
import net.lorsarix.ktm.composition.builder.context.ContextList
import net.lorsarix.ktm.composition.builder.context.ContextMap
import net.lorsarix.ktm.composition.builder.context.ContextValue
import net.lorsarix.ktm.composition.builder.context.Delegated
import net.lorsarix.ktm.composition.builder.context.MultiMapContext

/**
 * Null inputs give no, but empty lists and maps give yes, so an empty collection still counts as
 * present. merge drops every context that is not an MContext.Map and hands the rest to
 * MultiMapContext in reverse order: for (a, b), b comes first. ctxMap keeps a MutableMap it is
 * given as is, so later changes to that map show through; any other map is copied.
 */
@Suppress("RedundantUnitExpression")
open class ContextFactory {
    //region makers

    /** Will return an instance of [MContext.Map] with all the values from the [configuration] as [MContext.Value].
     * If you want to use [MContext.Map] from your class, use one of the factory such as [value], [document], etc
     */
    public inline fun make(adapters: KtmAdapter.Provider = Ktm.adapters, configuration: ContextMapBuilder.() -> Unit): MContext {
        // The default provider is read from Ktm on every call, not once.
        val builder = ContextMapBuilder(adapters)
        // Configuration runs before build, so every entry it adds is in the returned context.
        builder.configuration()
        return builder.build()
    }

    /** Will return an instance of [MContext.List] with all the values from the [configuration] as [MContext.Value].
     * If you want to use [MContext.Map] from your class, use one of the factory such as [value], [document], etc
     */
    public inline fun makeList(adapters: KtmAdapter.Provider = Ktm.adapters, configuration: ContextListBuilder.() -> Unit): MContext {
        val builder = ContextListBuilder(adapters)
        builder.configuration()
        return builder.build()
    }
    //endregion

    //region abstract
    public val no: MContext.No = MContext.No
    public val yes: MContext.Yes = MContext.Yes

    //region values
    /** Returns [no] if the [value] is null.
     * Returns a [ContextValue] if the string is not null */
    public inline fun value(value: CharSequence?): MContext = if (value == null) no else value(value)


    /** Returns a [ContextValue] with the string inside */
    public inline fun value(value: CharSequence): ContextValue = ctxValue(value)

    /** Returns [no] if the the boolean is false.
     * Returns [yes] if the boolean is true */
    public inline fun value(value: Boolean?): MContext = if (value == null) no else value(value)


    /** Returns [no] if the the boolean is false.
     * Returns [yes] if the boolean is true */
    public inline fun value(value: Boolean): MContext = if (value) yes else no
    //endregion values

    //region document
    /** Returns [no] if the [value] is null.
     * Returns the result of [document] if [value] is not null */
    public inline fun document(value: CharSequence?): MContext = if (value == null) no else document(value)

    /** Return the result of parsing the document, and return the [ContextDocument] associated to this node */
    public inline fun document(value: CharSequence): ContextDocument = ctxDocument(Ktm.doc.string(value))
    //endregion document

    //region list
    /** Return [no] if [items] is null.
     * If [items] is not null, then transforms them in [value]. If the result is empty returns [yes]. Otherwise returns [ctxList] */
    public fun list(vararg items: String): MContext = list(items.toList())

    /** Return [no] if [items] is null.
     * If [items] is not null, then transforms them in [value]. If the result is empty returns [yes]. Otherwise returns [ctxList] */
    public fun list(items: Iterable<String>?): MContext =
        if (items == null) no else items.map { value(it) }.let { contexts ->
            if (contexts.isEmpty()) yes else ctxList(contexts)
        }
    //endregion list


    //region map
    /** Return [no] if [group] is null.
     * If [group] is not null, Transform each entry using [value] and returns the [ctxMap] if transformation is not empty, otherwise returns [yes] */
    public fun map(vararg group: Pair<String, String>): MContext = map(group.toMap())

    /** Return [no] if [group] is null.
     * If [group] is not null, Transform each entry using [value] and returns the [ctxMap] if transformation is not empty, otherwise returns [yes] */
    public fun map(group: Map<String, String>?): MContext = if (group == null) no
    else group.mapValues { value(it.value) }.let { contexts ->
        if (contexts.isEmpty()) yes else ctxMap(contexts)
    }

    /** Map all the list of context to [MContext.Map] and merge them into a [MultiMapContext] */
    public fun merge(vararg contexts: MContext): MContext.Map = merge(contexts.toList())

    /** Map all the list of context to [MContext.Map] and merge them into a [MultiMapContext] */
    public fun merge(contexts: List<MContext>): MContext.Map = MultiMapContext(contexts.filterIsInstance<MContext.Map>().asReversed())
    //endregion

    //region direct
    /** Returns the new instance of [ContextValue] with the given [value] */
    public fun ctxValue(value: CharSequence): ContextValue = ContextValue(value)

    /** Returns the new instance of [ContextDocument] with the given [value] */
    public fun ctxDocument(value: MDocument): ContextDocument = ContextDocument(value)

    /** Returns the new instance of [ContextMap] with the given [context] */
    public fun ctxMap(vararg context: Pair<String, MContext>): ContextMap = ContextMap(context.toMap().toMutableMap())

    /** Returns the new instance of [ContextMap] with the given [context], reusing it when it is already mutable */
    public fun ctxMap(context: Map<String, MContext>): ContextMap =
        ContextMap(if (context is MutableMap<String, MContext>) context else context.toMutableMap())

    /** Returns a new instance of [ContextList] with the given [context] array */
    public fun ctxList(vararg context: MContext): ContextList = ContextList(context.toList())

    /** Returns a new instance of [ContextList] with the given [contexts] iterable */
    public fun ctxList(contexts: Iterable<MContext>): ContextList = ContextList(contexts)
    //endregion

    //region delegation
    public fun delegate(delegate: NodeContext.() -> MContext?): Delegated {
        // The lambda may return null and runs with the NodeContext of each resolution as receiver.
        return Delegated(delegate)
    }
    public fun delegateValue(delegate: NodeContext.() -> CharSequence): Delegated {
        // The outer receiver is unused; delegate runs with the NodeContext passed to get, on every
        // get, with nothing cached.
        return this.delegate { object : MContext.Value { override fun get(data: NodeContext): CharSequence = with(delegate) { data.delegate() } } }
    }
    public fun delegateMap(delegate: NodeContext.(tag: String) -> MContext?): Delegated {
        // Each tag lookup calls delegate again with that tag, and a null result is returned
        // unchanged.
        return this.delegate { object : MContext.Map { override fun get(data: NodeContext, tag: String): MContext?  = with(delegate) { data.delegate(tag) } } }
    }
    public fun delegateList(delegate: NodeContext.() -> Iterator<MContext>): Delegated {
        // Every iterator request calls delegate again, so each pass over the list uses whatever
        // iterator it returns at that moment.
        return this.delegate { object : MContext.List { override fun iterator(data: NodeContext): Iterator<MContext> = with(delegate) { data.delegate() } } }
    }
}
