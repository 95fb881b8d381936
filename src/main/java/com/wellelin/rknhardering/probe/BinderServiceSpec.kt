/*
 * Names a binder service and its descriptor; the stub class defaults to interfaceClassName$Stub.
 */
package com.wellelin.rknhardering.probe

data class BinderServiceSpec(
    val serviceName: String,
    val descriptor: String,
    val interfaceClassName: String,
    val stubClassName: String = interfaceClassName + "\$Stub",
)
