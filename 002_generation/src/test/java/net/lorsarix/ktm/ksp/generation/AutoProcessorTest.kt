/*
 * Runs KSP in process on generated sources and checks the written module, the missing-option
 * error, the output for no adapters, and the error from a provider with no adapters.
 */
package net.lorsarix.ktm.ksp.generation

import com.google.devtools.ksp.impl.KotlinSymbolProcessing
import com.google.devtools.ksp.processing.KSPJvmConfig
import com.google.devtools.ksp.processing.KspGradleLogger
import java.io.File
import net.lorsarix.ktm.NoProviderException
import net.lorsarix.ktm.adapters.KtmAdapter
import net.lorsarix.ktm.adapters.TypeKey
import net.lorsarix.ktm.streamRender
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class AutoProcessorTest {
    /**
     * JUnit gives each test a fresh temporary directory, so runs do not share output.
     */
    @TempDir
    lateinit var dir: File

    /**
     * Each source holds a plain class, an object that is not an adapter and one adapter object, so
     * only the adapter object should be registered.
     */
    private fun adapter(pkg: String, name: String) = """
        package $pkg
        import net.lorsarix.ktm.Ktm
        import net.lorsarix.ktm.adapters.KtmAdapter
        import net.lorsarix.ktm.base.MContext
        class $name
        object Not$name
        object ${name}Adapter : KtmAdapter<$name> {
            override fun toMustacheContext(adapters: KtmAdapter.Provider, value: $name): MContext = Ktm.ctx.yes
        }
    """.trimIndent()

    /**
     * Writes two adapters in packages a.b and c.d and runs the processor on them with options.
     */
    private fun ksp(options: Map<String, String>): KotlinSymbolProcessing.ExitCode {
        val sources = dir.resolve("src").apply { mkdirs() }
        sources.resolve("Foo.kt").writeText(adapter("a.b", "Foo"))
        sources.resolve("Bar.kt").writeText(adapter("c.d", "Bar"))
        val config = KSPJvmConfig.Builder().apply {
            moduleName = "test"
            sourceRoots = listOf(sources)
            // The library jars are found from the code source of KtmAdapter and of the Kotlin
            // standard library, so the sources can resolve their imports.
            libraries = listOf(KtmAdapter::class.java, Unit::class.java).map { File(it.protectionDomain.codeSource.location.toURI()) }
            jdkHome = File(System.getProperty("java.home"))
            processorOptions = options
            projectBaseDir = dir
            outputBaseDir = dir.resolve("out")
            cachesDir = dir.resolve("caches")
            classOutputDir = dir.resolve("out/classes")
            kotlinOutputDir = dir.resolve("out/kotlin")
            javaOutputDir = dir.resolve("out/java")
            resourceOutputDir = dir.resolve("out/resources")
            languageVersion = "2.0"
            apiVersion = "2.0"
            jvmTarget = "17"
        }.build()
        return KotlinSymbolProcessing(config, listOf(AutoProcessorProvider()), KspGradleLogger(KspGradleLogger.LOGGING_LEVEL_WARN)).execute()
    }

    @Test
    fun `KSP writes the module registering each adapter object`() {
        assertEquals(KotlinSymbolProcessing.ExitCode.OK, ksp(mapOf("ktm.package" to "com.example")))
        // The path follows the package option: com.example becomes com/example under the Kotlin
        // output.
        val written = dir.resolve("out/kotlin/com/example/AutoKtmAdaptersModule.kt").readText()
        val lines = written.lines().map { it.trim() }
        assertEquals("package com.example", lines.first())
        // The library's own imports are filtered out, and the lines are sorted so the order of
        // file scanning does not matter.
        assertEquals(listOf("import a.b.FooAdapter", "import c.d.BarAdapter"), lines.filter { it.startsWith("import ") && !it.startsWith("import net.") }.sorted())
        // Each adapter object appears as one `+` line in configure.
        assertEquals(listOf("+BarAdapter", "+FooAdapter"), lines.filter { it.startsWith("+") }.sorted())
    }

    @Test
    fun `a missing package option is an error`() {
        assertEquals(KotlinSymbolProcessing.ExitCode.PROCESSING_ERROR, ksp(emptyMap()))
    }

    @Test
    fun `no adapters give an empty configure`() {
        // Renders the generator's template directly, without KSP, for a token with no adapters.
        val context = AutoToken.Adapter.toMustacheContext(AutoGenerator.adapters, AutoToken("com.example", emptyList()))
        val text = buildString { AutoToken.Template.streamRender(context) { append(it) } }
        // Blank lines are dropped, so only the package, imports, object header and an empty
        // configure remain.
        assertEquals(listOf("package com.example", "import net.lorsarix.ktm.adapters.KtmAdapterProviderBuilder", "import net.lorsarix.ktm.adapters.KtmAdapterModule",
            "data object AutoKtmAdaptersModule : KtmAdapterModule() {", "override fun KtmAdapterProviderBuilder.configure() {", "}", "}"),
            text.lines().map { it.trim() }.filter { it.isNotEmpty() })
    }

    @Test
    fun `a provider with no list adapter throws`() {
        val none = object : KtmAdapter.Provider {
            override fun get(kType: TypeKey): KtmAdapter<*>? = null
        }
        // This provider returns null for every type, and the test expects converting the token to
        // throw.
        assertThrows(NoProviderException::class.java) { AutoToken.Adapter.toMustacheContext(none, AutoToken("p", emptyList())) }
    }
}
