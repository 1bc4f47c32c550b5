/*
 * Hands KSP a new AutoProcessor for each environment, so each run gets its own first-round flag.
 */
package net.lorsarix.ktm.ksp.generation

import com.google.devtools.ksp.processing.SymbolProcessor
import com.google.devtools.ksp.processing.SymbolProcessorEnvironment
import com.google.devtools.ksp.processing.SymbolProcessorProvider

/**
 * The start that KSP loads, through META-INF/services.
 */
class AutoProcessorProvider : SymbolProcessorProvider {
    override fun create(environment: SymbolProcessorEnvironment): SymbolProcessor = AutoProcessor(environment)
}
