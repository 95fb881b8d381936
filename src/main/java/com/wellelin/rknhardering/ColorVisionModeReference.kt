/*
 * Bound function reference that returns the receiver MainActivity's colorVisionMode, usable
 * wherever a no-argument Function0 is expected.
 */
package com.wellelin.rknhardering

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class ColorVisionModeReference(receiver: Any) :
    FunctionReferenceImpl(
        0,
        receiver,
        MainActivity::class.java,
        "colorVisionMode",
        "colorVisionMode()Lcom/wellelin/rknhardering/ColorVisionMode;",
        0,
    ),
    Function0<ColorVisionMode> {
    /**
     * The receiver is cast on every call, so binding anything but a MainActivity fails here with
     * ClassCastException.
     */
    override fun invoke(): ColorVisionMode = (receiver as MainActivity).colorVisionMode()
}
