/*
 * Drives MainActivity end to end under Robolectric, with the GnssReceiver stub feeding permission
 * answers, GPS state and fixes. Each test starts with fresh view models, because FreshViewModels
 * runs as rule 0, before the compose rule launches the activity. The tests cover the permission
 * and GPS banner, a coordinate format that must survive an activity recreate, and the donate link.
 * All expected texts are Czech, so the tests rely on Czech being the starting language.
 */
package cz.prideria.gnssmonitor

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import cz.prideria.gnssmonitor.stubs.GnssReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    @get:Rule(order = 0) val fresh = FreshViewModels()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /** Answers the permission request that the app makes once it is composed. */
    private fun answerPermission(granted: Boolean) {
        // Waiting for idle lets the first composition make the permission request before the stub
        // answers it.
        rule.waitForIdle()
        GnssReceiver.permission(rule.activity, granted)
    }

    @Test
    fun refusedPermissionAndGpsOffShowInTheBanner() {
        GnssReceiver.gps(false)
        answerPermission(false)
        rule.onNodeWithText("Aplikace potřebuje oprávnění k přesné poloze.").assertExists()
        // Permission is granted after the refusal and the activity is recreated, and the banner
        // then reports the disabled GPS instead of the missing permission.
        GnssReceiver.permission(rule.activity, true)
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        rule.onNodeWithText("GNSS/GPS je v telefonu vypnuté.").assertExists()
    }

    @Test
    fun coordinateFormatChangesPositionTabAndSurvivesRestart() {
        GnssReceiver.gps(true)
        answerPermission(true)
        // A fix at 49.82 N shows first in the decimal-degree format, as "49.82000° N".
        GnssReceiver.fix(49.82, 18.26)
        rule.onNodeWithText("49.82000° N", substring = true).assertExists()
        rule.onNodeWithText("Nastavení").performClick()
        rule.onNodeWithText("Jednotky a souřadnice").performClick()
        rule.onNodeWithText("Stupně, minuty, sekundy").performScrollTo().performClick()
        // recreate rebuilds the activity, so finding the DMS text afterwards shows the choice was
        // kept beyond the composition.
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        rule.onNodeWithText("Poloha").performClick()
        // 0.82° is 49.2′, which is 49′12.0″, so 49.82 reads 49°49′12.0″ N.
        rule.onNodeWithText("49°49′12.0″ N", substring = true).assertExists()
    }

    @Test
    fun donateButtonOpensTheLink() {
        rule.onNodeWithText("Nastavení").performClick()
        rule.onNodeWithText("O aplikaci").performClick()
        rule.onNodeWithText("Přispět přes PayPal").performScrollTo().performClick()
        // Robolectric records started activities instead of launching them, so the intent can be
        // read back and checked.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.startsWith("https://www.paypal.com/donate"))
    }
}
