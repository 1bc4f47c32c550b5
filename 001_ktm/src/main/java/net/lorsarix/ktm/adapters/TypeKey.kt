package net.lorsarix.ktm.adapters

import kotlin.reflect.KType

/**
 * The key adapters are registered and looked up under: equal for equal types.
 */
public data class TypeKey(val type: KType)
