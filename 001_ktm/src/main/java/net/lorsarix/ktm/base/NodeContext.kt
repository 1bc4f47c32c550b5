package net.lorsarix.ktm.base

/**
 * A level of the rendering stack: the [context] in use, pushed on [parent].
 */
public class NodeContext(public val context: MContext, public val parent: NodeContext?)
