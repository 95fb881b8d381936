/*
 * Exposes MainActivity.handleInitialPermissionFlow as a no-argument Function0 callback.
 */
package com.wellelin.rknhardering

internal class AutoUpdateOnboardingAction(
    private val activity: MainActivity,
) : Function0<Unit> {
    override fun invoke() {
        activity.handleInitialPermissionFlow()
    }
}
