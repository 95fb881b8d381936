/*
 * Wraps a NativeCurlBridge receiver as a function from Context to Unit. Calling the function
 * passes the context to that receiver's initIfNeeded.
 */
package com.wellelin.rknhardering.probe

import android.content.Context
import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to NativeCurlBridge.initIfNeeded.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class UnderlyingNetworkProberDependenciesClosure(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    NativeCurlBridge::class.java,
    "initIfNeeded",
    "initIfNeeded(Landroid/content/Context;)V",
    0
), Function1<Context, Unit> {
    /**
     * The cast throws ClassCastException when the constructor was given anything other than a
     * NativeCurlBridge.
     */
    override fun invoke(p1: Context) {
        (receiver as NativeCurlBridge).initIfNeeded(p1)
    }
}
