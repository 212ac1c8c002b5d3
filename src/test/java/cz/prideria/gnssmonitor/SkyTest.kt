package cz.prideria.gnssmonitor

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipe
import cz.prideria.gnssmonitor.stubs.GnssReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkyTest {
    /**
     * Order 0 makes this rule the outer one, so it wraps the activity launch done by the order-1
     * rule.
     */
    @get:Rule(order = 0) val fresh = FreshViewModels()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    // After idling, so the app has asked for the permission that the answer goes to.
    private fun start() {
        rule.waitForIdle()
        GnssReceiver.gps(true)
        GnssReceiver.permission(rule.activity, true)
    }

    // The first node with the text: "Obloha" is only the tab while another tab is shown.
    private fun click(text: String) = rule.onAllNodesWithText(text)[0].performClick()

    /**
     * Depth-first search of the view tree from the window's decor view, returning the first
     * GlobeOverlayView found or null.
     */
    private fun overlay(v: View = rule.activity.window.decorView): GlobeOverlayView? =
        v as? GlobeOverlayView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { overlay(g.getChildAt(it)) } }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones; a
     * missing name throws NoSuchFieldException.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    // The distance card is the list's last item, below a small screen's edge.
    private fun dist(text: String) = rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    @Test
    fun skyPlotShowsEachSatelliteOrTheEmptyText() {
        start()
        click("Obloha")
        // With no status delivered yet, the plot shows its empty text.
        rule.onNodeWithText("Žádné viditelné satelity").assertExists()
        GnssReceiver.satellites(
            listOf(
                GnssReceiver.Satellite("GPS", 7, 40f, 60f, 45f, true),
                GnssReceiver.Satellite("GALILEO", 23, 25f, 10f, 250f, false),
            ),
        )
        rule.waitForIdle()
        // Each satellite is labelled by its SVID, so 7 and 23 must appear and the empty text must
        // go.
        rule.onNodeWithText("7").assertExists()
        rule.onNodeWithText("23").assertExists()
        rule.onNodeWithText("Žádné viditelné satelity").assertDoesNotExist()
    }

    @Test
    fun globeGetsPositionSunAndChosenRouteAndTurnsAndZooms() {
        start()
        GnssReceiver.fix(49.82, 18.26)
        click("Obloha")
        click("Vzdálenost")
        click("Stát: GB")
        click("US")
        click("Glóbus")
        rule.waitForIdle()
        val o = overlay()!!
        assertEquals(49.82, o.markerLat!!, 1e-9)
        assertEquals(18.26, o.markerLon!!, 1e-9)
        // ±23.5° bounds the solar declination, so any real sun position passes.
        assertTrue(o.sunLat!! in -23.5..23.5 && o.sunLon != null && o.czech)
        assertEquals(listOf("PRG", "JFK"), listOf(o.field("fromCode"), o.field("toCode")))
        val renderer = o.field("renderer") as EarthRenderer
        rule.onRoot().performTouchInput { swipe(center, center + Offset(-300f, 0f)) }
        // A 300 px leftward drag must push yaw below the fix longitude negated, −18.26.
        assertTrue(renderer.yaw < -18.26f)
        rule.onRoot().performTouchInput {
            pinch(center - Offset(20f, 0f), center - Offset(200f, 0f), center + Offset(20f, 0f), center + Offset(200f, 0f))
        }
        // Fingers spread from 40 px apart to 400 px apart, so zoom must rise past 1.
        assertTrue(renderer.zoom > 1f)
    }

    @Test
    fun distanceOfChosenAirportsInKmThenMiles() {
        start()
        click("Obloha")
        click("Vzdálenost")
        click("Letiště: PRG – Praha – Václav Havel")
        click("BRQ – Brno – Tuřany")
        click("Stát: GB")
        click("US")
        dist("6755 km")
        click("Nastavení")
        click("Jednotky a souřadnice")
        click("Imperiální")
        click("Obloha")
        click("Vzdálenost")
        // Leaving the tab drops the choice, so the default PRG–LHR shows.
        dist("649 mi")
    }
}
