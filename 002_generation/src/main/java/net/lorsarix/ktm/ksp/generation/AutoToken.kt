/*
 * Describes the module file to generate: a package name and a list of generated adapters. A
 * mustache template renders them as a KtmAdapterModule data object that imports each adapter and
 * registers it with unary plus. The companion adapters turn the token and each entry into the
 * package_name, file_name and adapters keys that the template reads.
 */
package net.lorsarix.ktm.ksp.generation

import kotlin.reflect.typeOf
import net.lorsarix.ktm.Ktm
import net.lorsarix.ktm.NoProviderException
import net.lorsarix.ktm.adapters.KtmAdapter
import net.lorsarix.ktm.adapters.TypeKey
import net.lorsarix.ktm.base.MContext
import org.intellij.lang.annotations.Language

data class AutoToken(
    val packageName: String,
    val adapters: List<GeneratedAdapter>,
) {
    companion object {
        const val FILE_NAME: String = "AutoKtmAdaptersModule"

        /**
         * Kotlin string interpolation fills in FILE_NAME before mustache sees the text. Inside the
         * adapters section, package_name resolves to each entry's own package, so an entry with
         * package a.b and file X yields import a.b.X.
         */
        @Language("mustache")
        val Template: String =
            """
                package {{ package_name }}
                
                import net.lorsarix.ktm.adapters.KtmAdapterProviderBuilder
                import net.lorsarix.ktm.adapters.KtmAdapterModule
                {{# adapters }}
                import {{ package_name }}.{{ file_name }}
                {{/adapters}}
                
                data object $FILE_NAME : KtmAdapterModule() {
                    override fun KtmAdapterProviderBuilder.configure() {
                        {{# adapters }}
                        +{{ file_name }}
                        {{/adapters}} 
                    }
                }
            """.trimIndent()

        val Adapter: KtmAdapter<AutoToken> = object : KtmAdapter<AutoToken> {
            // Throws NoProviderException when the given provider has no adapter for
            // List<GeneratedAdapter>.
            override fun toMustacheContext(adapters: KtmAdapter.Provider, value: AutoToken): MContext =
                Ktm.ctx.make(adapters) {
                    "package_name" by value.packageName
                    // The list is rendered through the adapter registered for List<GeneratedAdapter>
                    @Suppress("UNCHECKED_CAST")
                    val listAdapter = get(TypeKey(typeOf<List<GeneratedAdapter>>())) as? KtmAdapter<List<GeneratedAdapter>>
                        ?: throw NoProviderException(typeOf<List<GeneratedAdapter>>())
                    "adapters" by listAdapter.toMustacheContext(this, value.adapters)
                }
        }
    }

    /**
     * One entry per generated adapter; fileName serves as both the imported name and the
     * registered object.
     */
    data class GeneratedAdapter(
        val packageName: String,
        val fileName: String
    ) {
        companion object {
            val Adapter: KtmAdapter<GeneratedAdapter> = object : KtmAdapter<GeneratedAdapter> {
                override fun toMustacheContext(adapters: KtmAdapter.Provider, value: GeneratedAdapter): MContext =
                    Ktm.ctx.make(adapters) {
                        "package_name" by value.packageName
                        "file_name" by value.fileName
                    }
            }
        }
    }
}
