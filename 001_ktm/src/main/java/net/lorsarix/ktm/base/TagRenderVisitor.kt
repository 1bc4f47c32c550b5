/*
 * Renders values to their text and resolves delegates by visiting their result again with the same
 * data.
 */
package net.lorsarix.ktm.base

public object TagRenderVisitor : MContext.Visitor.Default<NodeContext, CharSequence?>(null) {
    override fun value(data: NodeContext, value: MContext.Value): CharSequence = value.get(data)
    override fun delegate(data: NodeContext, delegate: MContext.Delegate): CharSequence? = delegate.get(data).accept(data, this)
}
