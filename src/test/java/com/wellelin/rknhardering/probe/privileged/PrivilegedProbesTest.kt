package com.wellelin.rknhardering.probe.privileged

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.os.Looper
import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.checker.BetaCheckSettings
import com.wellelin.rknhardering.checker.BetaChecksRequest
import com.wellelin.rknhardering.checker.CheckSettings
import com.wellelin.rknhardering.checker.VpnCheckRunner
import com.wellelin.rknhardering.model.PrivilegedProbeProvider
import com.wellelin.rknhardering.probe.NativeSignsBridge
import java.net.NetworkInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import stubs.CanaryStandIn
import stubs.ShizukuStandIn

/** The privileged probes through the app's coordinator and clients; the kernel's answers come from the bridge's overrides. */
@RunWith(RobolectricTestRunner::class)
class PrivilegedProbesTest {

    private val context = RuntimeEnvironment.getApplication()
    private val coordinator = PrivilegedProbeCoordinator(context)
    /**
     * Counts calls of the WireGuard override. It stays 0 when no probe reaches the kernel.
     */
    private var probes = 0
    /**
     * Goes up by 100 on each WireGuard probe: the first probe reports 100, the second 200.
     */
    private var wireGuardRx = 0

    /**
     * Joins fields with U+001F. For example, row("xfrm", "states=0") gives beta_v1, check=xfrm,
     * status=available and states=0 as four fields, so the check id is always the second field.
     */
    private fun row(checkId: String, vararg fields: String) =
        (listOf("beta_v1", "check=$checkId", "status=available") + fields).joinToString("\u001F")

    /**
     * Beta is always on here. Only the privileged switch and the provider vary.
     */
    private fun settings(provider: PrivilegedProbeProvider, privileged: Boolean = true) =
        PrivilegedProbeSettings(betaMasterEnabled = true, privilegedMasterEnabled = privileged, provider = provider)

    @Before
    fun kernelAnswers() {
        // The host's lo index goes into the rows' interface_indexes.
        val index = NetworkInterface.getByName("lo").index
        // WireGuard's counters grow at every probe; OVPN's stay.
        NativeSignsBridge.betaWireGuardProbeOverride = {
            probes++
            wireGuardRx += 100
            arrayOf(row("wireguard_genl", "devices=1", "peers=1", "peers_with_handshake_or_counters=1", "rx_bytes=$wireGuardRx", "tx_bytes=1", "interface_indexes=$index", "private_key=k"))
        }
        NativeSignsBridge.betaOvpnProbeOverride = {
            arrayOf(row("ovpn_genl", "interfaces=1", "peers=1", "rx_bytes=7", "tx_bytes=7", "interface_indexes=$index"))
        }
        NativeSignsBridge.betaXfrmProbeOverride = { arrayOf(row("xfrm", "states=0", "classification=none")) }
        NativeSignsBridge.betaBpfNetfilterProbeOverride = {
            arrayOf(row("cgroup_bpf", "programs=2"), row("bpf_netd", "opened=1"), row("netfilter_path", "scope=app"))
        }
    }

    @After
    fun reset() {
        NativeSignsBridge.betaWireGuardProbeOverride = null
        NativeSignsBridge.betaOvpnProbeOverride = null
        NativeSignsBridge.betaXfrmProbeOverride = null
        NativeSignsBridge.betaBpfNetfilterProbeOverride = null
    }

    @Test
    fun providerNoneOrPrivilegedChecksOffRunsNothing() = runBlocking {
        // Two settings are tried: provider NONE, and ROOT with privileged checks off. Both must
        // give Disabled.
        listOf(settings(PrivilegedProbeProvider.NONE), settings(PrivilegedProbeProvider.ROOT, privileged = false)).forEach {
            assertEquals(PrivilegedProbeResult.Disabled, coordinator.run(it, PrivilegedProbeKind.WIREGUARD))
        }
        // No WireGuard probe ran, so the override was never called.
        assertEquals(0, probes)
    }

    @Test
    fun shizukuWithoutItsServiceIsUnavailableAndWithItTheUserServiceAnswers() {
        val shizuku = settings(PrivilegedProbeProvider.SHIZUKU)
        assertEquals(ShizukuPermissionState.UNAVAILABLE, ShizukuPermissionController.state())
        assertEquals(PrivilegedProbeResult.Unavailable(PrivilegedProbeProvider.SHIZUKU), runBlocking { coordinator.run(shizuku, PrivilegedProbeKind.WIREGUARD) })

        ShizukuStandIn.start(context)
        try {
            assertEquals(ShizukuPermissionState.GRANTED, ShizukuPermissionController.state())
            // The library hands the user service's binder over on the main looper, so the batch runs beside it.
            val batch = CoroutineScope(Dispatchers.IO).async { coordinator.run(shizuku, PrivilegedProbeKind.WIREGUARD) }
            // The test thread busy-waits instead of awaiting, which leaves it free to idle the
            // main looper. await is reached only after completion, so runBlocking never blocks
            // there.
            while (!batch.isCompleted) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            val identity = (runBlocking { batch.await() } as PrivilegedProbeResult.Available).identity
            assertEquals(ShizukuStandIn.SHELL_UID, identity.uid)
        } finally {
            // Stopping in finally restores the UNAVAILABLE state even when an assertion fails.
            ShizukuStandIn.stop(context)
        }
    }

    @Test
    fun throughTheRootStandInEachKindGivesOneSanitisedRowPerCheckAndAMalformedRowIsRejected() = runBlocking {
        // The stand-in runs the root service in this process, which plays root's.
        ShadowProcess.setUid(0)
        val root = settings(PrivilegedProbeProvider.ROOT)
        // A single batch over every kind.
        val results = coordinator.runBatch(root, PrivilegedProbeKind.entries.toSet())
        PrivilegedProbeKind.entries.forEach { kind ->
            val rows = (results.getValue(kind) as PrivilegedProbeResult.Available).rows
            // Lists are compared, so each kind must give exactly its expected check ids, in the
            // same order and count.
            assertEquals(kind.expectedCheckIds.toList(), rows.map { it.split('\u001F')[1].removePrefix("check=") })
        }
        // single() requires exactly one WireGuard row. The override's private_key field must have
        // been stripped from it.
        val wireGuard = (results.getValue(PrivilegedProbeKind.WIREGUARD) as PrivilegedProbeResult.Available).rows.single()
        assertFalse(wireGuard, "private_key" in wireGuard)

        // This row is joined with '|' instead of U+001F, so it parses as one field and must be
        // rejected as MalformedResponse.
        NativeSignsBridge.betaOvpnProbeOverride = { arrayOf("beta_v1|check=ovpn_genl|status=available") }
        assertEquals(PrivilegedProbeResult.MalformedResponse(PrivilegedProbeProvider.ROOT), coordinator.run(root, PrivilegedProbeKind.OVPN))
    }

    @Test
    fun theBatchesAroundTheCanaryGiveTheWireGuardAndOvpnDeltas() {
        ShadowProcess.setUid(0)
        CanaryStandIn.start()
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // Makes lo the active network's interface, the same interface that the overrides'
        // interface_indexes name.
        shadowOf(connectivity).setLinkProperties(connectivity.activeNetwork, LinkProperties().apply { interfaceName = "lo" })
        val beta = BetaCheckSettings(
            enabled = true,
            aggressive = true,
            privilegedChecksEnabled = true,
            privilegedProvider = PrivilegedProbeProvider.ROOT,
        )
        val settings = CheckSettings(beta = beta)
        val findings = runBlocking {
            VpnCheckRunner.Dependencies().betaChecks.check(
                BetaChecksRequest(context, beta, settings.resolverConfig, settings.networkRequestsEnabled, ScanExecutionContext()),
            )
        }.category.findings.associateBy { it.checkId }
        // WireGuard's rx grows by 100 per probe, so the batches see a change. OVPN's counters stay
        // at 7, so its delta is false.
        assertEquals("true", findings.getValue("beta.wireguard_genl").facts["causal_counter_delta"])
        assertEquals("false", findings.getValue("beta.ovpn_genl").facts["causal_counter_delta"])
    }
}
