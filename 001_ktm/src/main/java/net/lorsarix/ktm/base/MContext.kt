package net.lorsarix.ktm.base

/**
 * What a template is rendered with. Each kind dispatches [accept] to its own [Visitor] method.
 */
public interface MContext {
    public fun <D, R> accept(data: D, visitor: Visitor<D, R>): R

    /** Absent: sections are skipped, inverted sections render. */
    public object No : MContext {
        override fun <D, R> accept(data: D, visitor: Visitor<D, R>): R = visitor.no(data, this)
    }

    /** Present with no content: sections render once. */
    public object Yes : MContext {
        override fun <D, R> accept(data: D, visitor: Visitor<D, R>): R = visitor.yes(data, this)
    }

    public interface Value : MContext {
        public fun get(data: NodeContext): CharSequence
        override fun <D, R> accept(data: D, visitor: Visitor<D, R>): R = visitor.value(data, this)
    }

    public interface Map : MContext {
        /** Returns null when [tag] is not held. */
        public fun get(data: NodeContext, tag: String): MContext?
        override fun <D, R> accept(data: D, visitor: Visitor<D, R>): R = visitor.map(data, this)
    }

    public interface List : MContext {
        public fun iterator(data: NodeContext): Iterator<MContext>
        override fun <D, R> accept(data: D, visitor: Visitor<D, R>): R = visitor.list(data, this)
    }

    /** Stands for the context it gives at each use. */
    public interface Delegate : MContext {
        public fun get(data: NodeContext): MContext
        override fun <D, R> accept(data: D, visitor: Visitor<D, R>): R = visitor.delegate(data, this)
    }

    public interface Visitor<D, R> {
        public fun no(data: D, no: No): R
        public fun yes(data: D, yes: Yes): R
        public fun value(data: D, value: Value): R
        public fun map(data: D, map: Map): R
        public fun list(data: D, list: List): R
        public fun delegate(data: D, delegate: Delegate): R

        /** Answers [default] for every kind. */
        public open class Default<D, R>(private val default: R) : Visitor<D, R> {
            override fun no(data: D, no: No): R = default
            override fun yes(data: D, yes: Yes): R = default
            override fun value(data: D, value: Value): R = default
            override fun map(data: D, map: Map): R = default
            override fun list(data: D, list: List): R = default
            override fun delegate(data: D, delegate: Delegate): R = default
        }
    }
}
