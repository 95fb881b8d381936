/*
 * Outcome states shared by a whole run and by each observation.
 */
package com.wellelin.rknhardering.probe

enum class BetaCanaryStatus {
    AVAILABLE,
    UNAVAILABLE,
    DISABLED,
    FAILED,
    UNSUPPORTED,
}
