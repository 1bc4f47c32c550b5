package net.lorsarix.ktm.adapters

/**
 * An adapter provider that can retrieve adapters according to [TypeKey] and no subtype of it.
 * @param backing The backing provider
 * @param adapters The map of adapters to be returned on [get]
 */
public class KtmAdapterProvider(
    private val backing: KtmAdapter.Provider?,
    private val adapters: Map<TypeKey, KtmAdapter<*>>
) : BaseKtmAdapterProvider() {
    override fun get(kType: TypeKey): KtmAdapter<*>? {
        // An exact key match wins. For a generic type, an entry with the same classifier and only
        // star arguments is used next, so List<*> serves List<String>. Then backing is tried.
        return adapters[kType]
            ?: (if (kType.type.arguments.isEmpty()) null
            else adapters.entries.firstOrNull {
                it.key.type.classifier == kType.type.classifier
                        && it.key.type.arguments.all { it.variance == null }
            }?.value)
            ?: backing?.get(kType)
            ?: super.get(kType)
    }
}
