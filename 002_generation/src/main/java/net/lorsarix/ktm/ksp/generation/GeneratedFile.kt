/*
 * Package and file name of a source written by AutoGenerator.
 */
package net.lorsarix.ktm.ksp.generation

data class GeneratedFile(
    val packageName: String,
    val fileName: String,
)
