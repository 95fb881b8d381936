/*
 * Exposes one UnderlyingNetworkProber's buildProbeEnvironment as a plain function from Context to
 * ProbeEnvironment. The name and JVM signature given to FunctionReferenceImpl must describe that
 * method exactly, because reflection on this reference relies on them.
 */
package com.wellelin.rknhardering.probe

import android.content.Context
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to UnderlyingNetworkProber.buildProbeEnvironment.
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class UnderlyingNetworkProberDependenciesClosure2(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    UnderlyingNetworkProber::class.java,
    "buildProbeEnvironment",
    "buildProbeEnvironment(Landroid/content/Context;)Lcom/wellelin/rknhardering/probe/UnderlyingNetworkProber\$ProbeEnvironment;",
    0
), Function1<Context, UnderlyingNetworkProber.ProbeEnvironment> {
    override fun invoke(p1: Context): UnderlyingNetworkProber.ProbeEnvironment {
        // Returns whatever the bound prober builds. The receiver is typed Any, so a receiver that
        // is not a prober only fails here, as a ClassCastException.
        return (receiver as UnderlyingNetworkProber).buildProbeEnvironment(p1)
    }
}
