package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.model.BetaCheckResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BetaChecksTest {

    private val context = RuntimeEnvironment.getApplication()

    /** The runner's beta slot as the app fills it. */
    private fun check(settings: CheckSettings) = runBlocking {
        VpnCheckRunner.Dependencies().betaChecks.check(
            BetaChecksRequest(context, settings.beta, settings.resolverConfig, settings.networkRequestsEnabled, ScanExecutionContext()),
        )
    }

    @Test
    fun betaOnGivesObservationsGroupedIntoSectionsAndOffGivesDisabled() {
        val on = check(CheckSettings(beta = BetaCheckSettings(enabled = true)))
        val sections = BetaChecksGrouping.sections(on.category.findings)
        assertTrue(sections.toString(), sections.any { it.group == BetaDisplayGroup.OVERVIEW })
        assertTrue(sections.toString(), sections.any { it.group == BetaDisplayGroup.ANDROID_PROFILE })
        assertTrue(on.category.findings.any { it.checkId == "beta.coverage" })

        assertEquals(BetaCheckResult.disabled(), check(CheckSettings()))
    }
}
