/*
 * Describes a method by its name, parameter types and return type.
 */
package com.wellelin.rknhardering.probe

internal data class HiddenMethodSpec(
    val name: String,
    val parameterTypes: List<Class<*>>,
    val returnType: Class<*>,
)
