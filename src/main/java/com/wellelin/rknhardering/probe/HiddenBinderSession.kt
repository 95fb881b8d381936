/*
 * Holds a binder together with its interface class and a service object.
 */
package com.wellelin.rknhardering.probe

import android.os.IBinder

internal data class HiddenBinderSession(
    val binder: IBinder,
    val interfaceClass: Class<*>,
    val service: Any,
)
