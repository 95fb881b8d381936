package com.wellelin.rknhardering

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.wellelin.rknhardering.customcheck.ChecksConfig
import com.wellelin.rknhardering.customcheck.CustomCheckProfile
import com.wellelin.rknhardering.customcheck.CustomCheckProfileStore
import com.wellelin.rknhardering.customcheck.CustomDomain
import com.wellelin.rknhardering.probe.OperatorWhitelistProbe
import stubs.GeoIpStandIn
import stubs.IpEchoStandIn
import stubs.ReachabilityStandIn
import stubs.MarketplaceStandIn
import stubs.BeaconDbStandIn
import stubs.CanaryStandIn
import stubs.CdnTraceStandIn
import stubs.GeocoderStandIn
import stubs.PingTargetsStandIn
import stubs.ReleaseFeedStub
import stubs.Socks5StandIn
import stubs.StunStandIn
import stubs.TelegramDcStandIn
import stubs.VpnNetworkStandIn
import com.wellelin.rknhardering.probe.MtProtoProber
import java.net.InetAddress

/**
 * The app's start under Robolectric (README: "Start the app"): starts the stand-ins the app reaches, opens
 * MainActivity, presses Run, waits
 * until the scan ends, then prints the text the screen shows and saves a PNG of it. Not a test: surefire runs it only when asked with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GeocoderStandIn::class])
class AppStart {

    @Test
    fun start() {
        GeoIpStandIn.start()
        IpEchoStandIn.start()
        ReleaseFeedStub.serve()
        // A mobile network in whitelist mode: only the approved sites answer, so the whitelist banner shows.
        ReachabilityStandIn.serve(OperatorWhitelistProbe.WHITELISTED_HOSTS)
        MarketplaceStandIn.serve()
        BeaconDbStandIn.start()
        BeaconDbStandIn.setUpPhone(RuntimeEnvironment.getApplication(), cellsIn = "RU", wifiIn = "RU")
        PingTargetsStandIn.start()
        CdnTraceStandIn.start()
        // STUN servers, and an open SOCKS5 proxy app on a popular loopback port through which Telegram answers.
        StunStandIn.start()
        listOf(1080, 10808).firstNotNullOf { runCatching { Socks5StandIn(InetAddress.getLoopbackAddress(), it) }.getOrNull() }
        MtProtoProber.dataCentres = listOf(TelegramDcStandIn.address)
        // A VPN up over Wi-Fi, for the direct signs check and the TUN probe.
        VpnNetworkStandIn.setUp(RuntimeEnvironment.getApplication())
        // A profile as the custom-check editor saves it, with one approved and one foreign domain to reach.
        val app = RuntimeEnvironment.getApplication()
        val domains = listOf(CustomDomain("gosuslugi.ru"), CustomDomain("www.google.com"))
        CustomCheckProfileStore.save(app, CustomCheckProfile("start", "Start", ChecksConfig(customDomains = domains)))
        CustomCheckProfileStore.setActive(app, "start")
        // Beta checks and the aggressive scan, which runs the canary, on as the beta settings screen turns them on.
        AppUiSettings.prefs(app).edit().putBoolean("pref_beta_checks_enabled", true).putBoolean("pref_beta_aggressive_scan", true).commit()
        CanaryStandIn.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        activity.findViewById<View>(R.id.btnRunCheck).performClick()
        val deadline = System.currentTimeMillis() + 120_000
        while (activity.viewModel.isRunning.value || activity.processedEventCount < activity.viewModel.scanEvents.value.events.size) {
            check(System.currentTimeMillis() < deadline) { "the scan did not end in time" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val root = activity.window.decorView
        println("---- screen text ----")
        printTexts(root)
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2280, View.MeasureSpec.EXACTLY),
        )
        root.layout(0, 0, 1080, 2280)
        val bitmap = Bitmap.createBitmap(1080, 2280, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        val png = File(System.getProperty("screen.png", "target/screen.png")).absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screen saved to $png ----")
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is androidx.appcompat.widget.Toolbar && !view.title.isNullOrBlank()) println(view.title)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
