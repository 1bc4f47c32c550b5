package net.lorsarix.ktm.adapters

import net.lorsarix.ktm.Ktm

/**
 * Use this class to setup your custom [KtmAdapterProvider] with specific default values and done without much effort
 */
@Suppress("UNUSED")
public abstract class KtmAdapterModule {
    public abstract fun KtmAdapterProviderBuilder.configure()

    /**
     * Creates a new provider of adapters, configured by [modules] first and then by this module.
     */
    public fun createAdapters(vararg modules: KtmAdapterModule): BaseKtmAdapterProvider {
        // Built on Ktm.adapters, so types that no module configures fall back to the global
        // adapters.
        return BaseKtmAdapterProvider.make(Ktm.adapters) {
            // Later modules replace earlier ones for the same type.
            modules.forEach { with(it) { configure() } }
            // Runs last, so this module's adapters win over those of modules.
            configure()
        }
    }
}
