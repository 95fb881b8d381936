/*
 * Names the three SDK ranges that familyForSdk maps API levels onto.
 */
package com.wellelin.rknhardering.probe

enum class ConnectivityBinderApiFamily {
    O_TO_R,

    S_TO_U,

    V_AND_NEWER,
}
