/*
 * Writes one Kotlin source for an AutoToken through the KSP code generator. It finds the token's
 * adapter in a provider built from the default adapters plus both AutoToken adapters, builds a
 * mustache context from the token, and streams the rendered template into the new file.
 */
package net.lorsarix.ktm.ksp.generation

import com.google.devtools.ksp.processing.CodeGenerator
import com.google.devtools.ksp.processing.Dependencies
import com.google.devtools.ksp.processing.KSPLogger
import kotlin.reflect.typeOf
import net.lorsarix.ktm.Ktm
import net.lorsarix.ktm.NoProviderException
import net.lorsarix.ktm.adapters.BaseKtmAdapterProvider
import net.lorsarix.ktm.adapters.KtmAdapter
import net.lorsarix.ktm.adapters.TypeKey
import net.lorsarix.ktm.streamRender

object AutoGenerator {

    /**
     * Adds both AutoToken adapters to the defaults, so the lookup below and the lookups inside
     * AutoToken.Adapter can resolve them.
     */
    val adapters = BaseKtmAdapterProvider.make(Ktm.adapters) {
        +AutoToken.Adapter
        +AutoToken.GeneratedAdapter.Adapter
    }

    fun generateAutoKtmAdapters(logger: KSPLogger, generator: CodeGenerator, token: AutoToken): GeneratedFile {
        val fileName = AutoToken.FILE_NAME
        logger.info("Compiling File ${token.packageName}.$fileName.kt")
        // Passing true marks the output as aggregating, so KSP treats it as depending on every
        // input.
        val dependencies = Dependencies(true)
        // Resolve the token adapter from the provider, failing when none is registered
        @Suppress("UNCHECKED_CAST")
        val tokenAdapter = adapters.get(TypeKey(typeOf<AutoToken>())) as? KtmAdapter<AutoToken>
            ?: throw NoProviderException(typeOf<AutoToken>())
        val context = tokenAdapter.toMustacheContext(adapters, token)
        generator.createNewFile(dependencies, token.packageName, fileName).bufferedWriter().use { output ->
            AutoToken.Template.streamRender(context) { part -> output.write(part.toString()) }
        }
        return GeneratedFile(token.packageName, fileName)
    }
}
