package net.lorsarix.ktm

import kotlin.reflect.KType

/**
 * Thrown when a provider has no adapter for [type].
 */
public class NoProviderException(public val type: KType) : RuntimeException("No adapter provided for $type")
