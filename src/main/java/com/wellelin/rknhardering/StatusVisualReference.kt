/*
 * Bound function reference that passes a StatusSemantic to the receiver MainActivity's
 * statusVisual and returns the StatusVisual, usable wherever a Function1 is expected.
 */
package com.wellelin.rknhardering

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class StatusVisualReference(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver,
        MainActivity::class.java,
        "statusVisual",
        "statusVisual(Lcom/wellelin/rknhardering/StatusSemantic;)Lcom/wellelin/rknhardering/StatusVisual;",
        0,
    ),
    Function1<StatusSemantic, StatusVisual> {
    override fun invoke(p1: StatusSemantic): StatusVisual = (receiver as MainActivity).statusVisual(p1)
}
