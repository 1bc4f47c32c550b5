package net.lorsarix.ktm.adapters

import kotlin.reflect.KClass

/**
 * A provider whose [get] serves the built-in adapters: Int, Double and Float (nullable too), their
 * arrays, ByteArray, CharArray, and any Iterable or Iterator of an element type.
 */
public abstract class BaseKtmAdapterProvider : KtmAdapter.Provider {
    override fun get(kType: TypeKey): KtmAdapter<*>? {
        val type = kType.type
        val classifier = type.classifier as? KClass<*> ?: return null
        return when (classifier) {
            Int::class -> IntKtmAdapter
            Double::class -> DoubleKtmAdapter
            Float::class -> FloatKtmAdapter
            else -> if (type.isMarkedNullable) null else when (classifier) {
                IntArray::class -> IntArrayKtmAdapter
                DoubleArray::class -> DoubleArrayKtmAdapter
                FloatArray::class -> FloatArrayKtmAdapter
                ByteArray::class -> ByteArrayKtmAdapter
                CharArray::class -> CharArrayKtmAdapter
                else -> {
                    val element = type.arguments.singleOrNull()?.type ?: return null
                    when {
                        Iterable::class.java.isAssignableFrom(classifier.java) ->
                            DelegatedKtmAdapter<Iterable<*>, Iterable<*>>(type, IterableKtmAdapter(element))
                        Iterator::class.java.isAssignableFrom(classifier.java) ->
                            DelegatedKtmAdapter<Iterator<*>, Iterator<*>>(type, IteratorKtmAdapter(element))
                        else -> null
                    }
                }
            }
        }
    }

    public companion object {
        /** A provider serving [adapters], then [backing], then the built-ins. */
        public fun make(backing: KtmAdapter.Provider?, adapters: Map<TypeKey, KtmAdapter<*>>): KtmAdapterProvider =
            KtmAdapterProvider(backing, adapters)

        /** The provider that [configuration] builds on [backing]. */
        public fun make(backing: KtmAdapter.Provider?, configuration: KtmAdapterProviderBuilder.() -> Unit): BaseKtmAdapterProvider =
            KtmAdapterProviderBuilder(backing).apply(configuration).build()
    }
}
