/*
 * Checks what the map tab shows: the point count after a short recorded track, and the empty-state
 * text before any track or position exists. Like AppShellTest, it uses fresh view models and the
 * GnssReceiver stub and matches Czech texts.
 */
package cz.prideria.gnssmonitor

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import cz.prideria.gnssmonitor.stubs.GnssReceiver
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapTest {
    @get:Rule(order = 0) val fresh = FreshViewModels()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * This one text is checked both present and absent, so it is kept in a single value.
     */
    private val empty = "Zatím není co zobrazit: žádná trasa ani poloha."

    @Test
    fun recordedTrackShowsItsPointCount() {
        GnssReceiver.gps(true)
        // Waits for the first composition so the permission request exists before the stub answers
        // it.
        rule.waitForIdle()
        GnssReceiver.permission(rule.activity, true)
        rule.onNodeWithText("Spustit záznam").performScrollTo().performClick()
        rule.waitForIdle()
        GnssReceiver.fix(49.820, 18.260)
        GnssReceiver.fix(49.821, 18.262)
        // Recording was started before these three fixes arrived, so the map is expected to count
        // all three.
        GnssReceiver.fix(49.823, 18.263)
        rule.onNodeWithText("Mapa").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Body trasy: 3").assertExists()
        rule.onNodeWithText(empty).assertDoesNotExist()
    }

    @Test
    fun nothingShowsTheEmptyTextAndAPositionAloneShowsTheMap() {
        rule.onNodeWithText("Mapa").performClick()
        rule.waitForIdle()
        rule.onNodeWithText(empty).assertExists()
        // A fix without recording: the map is drawn around the position with an empty track.
        GnssReceiver.gps(true)
        GnssReceiver.permission(rule.activity, true)
        // Without recording the track has no points, yet a position alone is enough to replace the
        // empty text with the map.
        GnssReceiver.fix(49.82, 18.26)
        rule.waitForIdle()
        rule.onNodeWithText("Body trasy: 0").assertExists()
        rule.onNodeWithText(empty).assertDoesNotExist()
    }
}
