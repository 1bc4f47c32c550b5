package net.lorsarix.ktm.adapters

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * A builder for fluent creation of a provider using [BaseKtmAdapterProvider].
 * @param backing The backing provider
 */
public class KtmAdapterProviderBuilder(private val backing: KtmAdapter.Provider?) : BaseKtmAdapterProvider() {
    private val adapters: MutableMap<TypeKey, KtmAdapter<*>> = mutableMapOf()

    @OptIn(ExperimentalStdlibApi::class)
    public inline operator fun <reified T> KtmAdapter<T>.unaryPlus(): Unit = add(this)

    @OptIn(ExperimentalStdlibApi::class)
    public inline fun <reified T> add(adapter: KtmAdapter<T>): Unit = associate(typeOf<T>(), adapter)

    public fun associate(type: KType, adapter: KtmAdapter<*>) {
        // Associating the same type again keeps only the last adapter.
        adapters[TypeKey(type)] = adapter
    }

    override fun get(kType: TypeKey): KtmAdapter<*>? =
        adapters[kType] ?: backing?.get(kType) ?: super.get(kType)

    /**
     * Finish the building and return the resulting provider built from [backing] and the configured adapters.
     */
    public fun build(): BaseKtmAdapterProvider {
        return make(backing, adapters)
    }
}
