/*
 * Drives SettingsActivity under Robolectric by clicking views by id inside the settings fragment
 * container, then reading back what the custom-check screens show. Background work is awaited by
 * polling: idleUntil sleeps briefly, drains the main looper and rechecks its condition until a
 * 20-second deadline. The tests cover the discover strip with and without a marketplace catalog, a
 * new profile that is saved and then read by the next scan, and the custom domain editor's
 * reachability test.
 */
package com.wellelin.rknhardering

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wellelin.rknhardering.customcheck.CustomCheckProfileStore
import com.wellelin.rknhardering.customcheck.CustomDomain
import com.wellelin.rknhardering.customcheck.CustomIpEndpoint
import com.wellelin.rknhardering.customcheck.EndpointScope
import com.wellelin.rknhardering.customcheck.IpComparisonConfig
import com.wellelin.rknhardering.customcheck.ResponseMapping
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.GeoIpStandIn
import stubs.MarketplaceStandIn

@RunWith(RobolectricTestRunner::class)
class CustomChecksTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own fully set-up
     * activity.
     */
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    /**
     * A getter rather than a stored view, so each lookup searches the container as it is now,
     * after fragments inside it have been swapped.
     */
    private val screen: View get() = activity.findViewById(R.id.settingsFragmentContainer)

    /**
     * Each pass sleeps 10 ms so background threads can progress, then runs everything posted to
     * the main looper. The check throws IllegalStateException once 20 seconds have passed, which
     * fails the test.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Idles the main looper after the click, so work the click posted, such as a fragment switch,
     * has run before the next lookup.
     */
    private fun click(id: Int) {
        screen.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sets the text without idling the looper; the click that follows does the idling.
     */
    private fun type(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun settingsLeadToTheListWhoseDiscoverStripShowsTheTopThreeAndOpensTheMarketplace() {
        MarketplaceStandIn.serve()
        // The strip fills asynchronously after the catalog loads, so the test waits until it has
        // at least one tile.
        click(R.id.rowCustomChecks)
        val strip = screen.findViewById<ViewGroup>(R.id.featuredStrip)
        idleUntil { strip.childCount > 0 }

        val tiles = (0 until strip.childCount).map { strip.getChildAt(it) }
        // The catalog must yield exactly three tiles in this order.
        assertEquals(listOf("Standard", "Mobile networks", "quiet"), tiles.map { it.findViewById<TextView>(R.id.featuredName).text })
        assertEquals("Q", tiles[2].findViewById<TextView>(R.id.featuredAvatarText).text)
        val badges = tiles.map { it.findViewById<ImageView>(R.id.featuredBadgeIcon) }
        // The first two tiles carry badges from different drawables, blue then grey, while the
        // third tile's badge is hidden entirely.
        assertEquals(R.drawable.ic_verified_blue, shadowOf(badges[0].drawable).createdFromResId)
        assertEquals(R.drawable.ic_verified_grey, shadowOf(badges[1].drawable).createdFromResId)
        assertEquals(View.GONE, badges[2].visibility)

        // Tapping the first tile opens the marketplace list. The test passes once that list's
        // adapter reports four items, and times out otherwise.
        tiles[0].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerMarketplace)
        idleUntil { list.adapter?.itemCount == 4 }
    }

    @Test
    fun withoutACatalogTheDiscoverStripShowsItsEmptyState() {
        // With MarketplaceStandIn stopped there is no catalog to load, so the empty-state view
        // must appear and the strip must have no tiles.
        MarketplaceStandIn.stop()
        click(R.id.rowCustomChecks)
        val empty = screen.findViewById<View>(R.id.discoverEmpty)
        idleUntil { empty.visibility == View.VISIBLE }
        assertEquals(0, screen.findViewById<ViewGroup>(R.id.featuredStrip).childCount)
    }

    @Test
    fun aNewProfileEditedInIpComparisonIsSavedMadeActiveAndReadByTheNextScan() {
        click(R.id.rowCustomChecks)
        click(R.id.btnCreateProfile)
        type(R.id.editName, "Home")
        click(R.id.sectionHeader)
        type(R.id.editIpComparisonTimeout, "5000")
        click(R.id.switchIpComparisonBuiltinRu)
        click(R.id.btnAddIpEndpoint)
        type(R.id.inlineEditorUrl, "https://echo.example/ip")
        click(R.id.inlineEditorScopeRu)
        click(R.id.inlineEditorSave)
        // The switch toggled one of the two built-in groups and one custom endpoint was added,
        // which the section summary reports before the profile is saved.
        assertEquals("1 of 2 built-in groups, 1 custom", text(R.id.sectionSummary))
        click(R.id.btnSave)

        val profiles = screen.findViewById<RecyclerView>(R.id.recyclerProfiles)
        idleUntil { profiles.childCount == 1 }
        // Tapping the only row's radio button makes the saved profile the active one that the next
        // scan reads.
        profiles.getChildAt(0).findViewById<View>(R.id.radioCheck).performClick()

        // Only the first event is read, so the scan is stopped right after it starts. The test
        // casts that event to ScanEvent.Started to get the settings snapshot it carries.
        val scan = MainViewModel().apply { start(activity); stop() }
        val settings = (scan.scanEvents.value.events.first() as ScanEvent.Started).settings
        val endpoint = CustomIpEndpoint("", "https://echo.example/ip", EndpointScope.RU, ResponseMapping())
        // The endpoint is expected with the typed URL, the RU scope and a default ResponseMapping,
        // together with the timeout of 5000 typed above.
        assertEquals(IpComparisonConfig(true, 5000, false, true, listOf(endpoint)), settings.ipComparison)
        assertEquals("Home", settings.customProfileName)
    }

    @Test
    fun theCustomDomainDialogAcceptsAReachableDomainAndReportsAnUnreachableOne() {
        GeoIpStandIn.start()
        // newInstance(null) opens the editor for a new profile, and the looper is idled so the
        // fragment's views exist before the first click.
        activity.open(SettingsCustomCheckEditorFragment.newInstance(null))
        shadowOf(Looper.getMainLooper()).idle()
        click(R.id.btnAddCustomDomain)
        // While the inline editor is open the add button is hidden; it returns once the entry is
        // saved.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btnAddCustomDomain).visibility)

        type(R.id.inlineEditorUrl, "blocked.invalid")
        click(R.id.inlineEditorTest)
        // The first domain must fail the reachability test before the second one succeeds over
        // HTTPS. Only the second domain is saved.
        idleUntil { text(R.id.inlineEditorResultStatus) == "Reachability failed" }
        type(R.id.inlineEditorUrl, "api.ipapi.is")
        click(R.id.inlineEditorTest)
        idleUntil { text(R.id.inlineEditorResultStatus) == "Reachability OK (HTTPS)" }
        click(R.id.inlineEditorSave)

        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnAddCustomDomain).visibility)
        assertEquals(1, screen.findViewById<ViewGroup>(R.id.containerCustomDomains).childCount)
        type(R.id.editName, "Domains")
        click(R.id.btnSave)
        // single() fails unless the store holds exactly one profile, and that profile's custom
        // domains must be only the saved one.
        assertEquals(listOf(CustomDomain("api.ipapi.is")), CustomCheckProfileStore.all(activity).single().checksConfig.customDomains)
    }
}
