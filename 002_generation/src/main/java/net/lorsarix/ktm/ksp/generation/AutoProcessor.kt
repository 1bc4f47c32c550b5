/*
 * A KSP processor that, in its first round, reads the target package from the options and collects
 * each top-level object whose supertypes include KtmAdapter. It passes the package and the
 * objects' package and simple names as an AutoToken to AutoGenerator, which writes the module.
 */
package net.lorsarix.ktm.ksp.generation

import com.google.devtools.ksp.getAllSuperTypes
import com.google.devtools.ksp.processing.Resolver
import com.google.devtools.ksp.processing.SymbolProcessor
import com.google.devtools.ksp.processing.SymbolProcessorEnvironment
import com.google.devtools.ksp.symbol.ClassKind
import com.google.devtools.ksp.symbol.KSAnnotated
import com.google.devtools.ksp.symbol.KSClassDeclaration
import net.lorsarix.ktm.adapters.KtmAdapter

/**
 * Writes [AutoToken.FILE_NAME] into the package that the KSP option [PACKAGE_OPTION] names, registering each
 * top-level object of the processed sources that implements [KtmAdapter]. Runs once: the later rounds only see
 * the files it wrote.
 */
class AutoProcessor(private val environment: SymbolProcessorEnvironment) : SymbolProcessor {
    private var generated = false

    override fun process(resolver: Resolver): List<KSAnnotated> {
        if (generated) return emptyList()
        // Set before the option check, so a missing option is reported only once, not in every
        // round.
        generated = true
        val packageName = environment.options[PACKAGE_OPTION]
        if (packageName == null) {
            environment.logger.error("The KSP option $PACKAGE_OPTION must name the package of ${AutoToken.FILE_NAME}")
            return emptyList()
        }
        // Only file-level declarations are scanned, so an adapter object nested in a class is
        // skipped; getAllSuperTypes also catches adapters that implement KtmAdapter indirectly.
        val adapters = resolver.getAllFiles()
            .flatMap { it.declarations }
            .filterIsInstance<KSClassDeclaration>()
            .filter { it.classKind == ClassKind.OBJECT && it.getAllSuperTypes().any { type -> type.declaration.qualifiedName?.asString() == ADAPTER } }
            .map { AutoToken.GeneratedAdapter(it.packageName.asString(), it.simpleName.asString()) }
            .toList()
        AutoGenerator.generateAutoKtmAdapters(environment.logger, environment.codeGenerator, AutoToken(packageName, adapters))
        // No symbols are deferred to later rounds.
        return emptyList()
    }

    companion object {
        const val PACKAGE_OPTION: String = "ktm.package"
        /**
         * The processor compares this string with each supertype's qualified name, since KSP
         * declarations are not runtime classes.
         */
        private val ADAPTER = KtmAdapter::class.qualifiedName
    }
}
