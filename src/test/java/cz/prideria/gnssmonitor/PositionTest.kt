/*
 * Tests the Position tab and its subpages against the stubbed receiver: coordinate and speed
 * formats per setting, satellite de-duplication and order, DOP values from GSA sentences, GPX
 * export, and sunrise and sunset times. The @Before step turns GPS on and grants permission before
 * every test. Values are read from the semantics tree as the text drawn right after their label,
 * so the tests rely on PositionValueRow drawing the label before the value.
 */
package cz.prideria.gnssmonitor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import cz.prideria.gnssmonitor.stubs.GnssReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Instant
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class PositionTest {
    @get:Rule(order = 0) val fresh = FreshViewModels()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Before fun receiverOn() {
        // Waits for the first composition so the permission request exists before the stub answers
        // it.
        rule.waitForIdle()
        GnssReceiver.gps(true)
        GnssReceiver.permission(rule.activity, true)
    }

    private fun click(text: String) {
        // Matching both the text and a click action picks the tappable node, not a plain title
        // with the same words.
        val node = rule.onNode(hasText(text) and hasClickAction())
        // performScrollTo fails for nodes that are not inside a scrolling container, so its
        // failure is ignored and the click still runs.
        runCatching { node.performScrollTo() }
        node.performClick()
        rule.waitForIdle()
    }

    /** Every text on screen, in drawing order. */
    private fun texts() = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }

    /** The value shown right after [label]. */
    private fun value(label: String) = texts().let { it[it.indexOf(label) + 1] }

    /**
     * Opens the units accordion, clicks each option label in turn, then returns to the Position
     * tab so the next reads come from there.
     */
    private fun settings(vararg labels: String) {
        click("Nastavení")
        click("Jednotky a souřadnice")
        labels.forEach(::click)
        click("Poloha")
    }

    @Test fun fixFollowsCoordinateFormatAndUnitSystem() {
        // 10 m/s is shown as 36.0 km/h, 22.4 mph (×2.23694) and 19.4 kn (×1.94384). A longitude of
        // −14.5 is shown as 14.5 W.
        GnssReceiver.fix(49.82, -14.5, speedMs = 10f)
        val shown = { listOf(value("Zeměpisná šířka"), value("Zeměpisná délka"), value("Rychlost")) }
        assertEquals(listOf("49.82000° N", "14.50000° W", "36.0 km/h"), shown())
        settings("Stupně, minuty, sekundy", "Imperiální")
        // 49.82° gives 0.82 × 60 = 49.2′, which is 49′12.0″. 14.5° gives 30′0.0″.
        assertEquals(listOf("49°49′12.0″ N", "14°30′0.0″ W", "22.4 mph"), shown())
        settings("Stupně a desetinné minuty", "Námořní")
        // In decimal minutes the same fractions read 49.200′ and 30.000′.
        assertEquals(listOf("49°49.200′ N", "14°30.000′ W", "19.4 kn"), shown())
    }

    @Test fun satellitesAreListedOnceInTheChosenOrder() {
        val sat = { c: String, svid: Int, cn0: Float -> GnssReceiver.Satellite(c, svid, cn0, 30f, 90f, true) }
        // GPS 7 is fed twice but is listed once, and the visible count below is 3, so duplicates
        // are dropped before counting.
        GnssReceiver.satellites(listOf(sat("GPS", 7, 20f), sat("GALILEO", 3, 40f), sat("GPS", 2, 30f), sat("GPS", 7, 20f)))
        click("Satelity ›")
        val names = { texts().filter { it.matches(Regex("(GPS|Galileo) \\d+")) } }
        // In TYPE order, satellites are sorted by svid within each constellation, with GPS before
        // Galileo.
        assertEquals(listOf("GPS 2", "GPS 7", "Galileo 3"), names())
        click("Signál")
        // In SIGNAL order the C/N0 values run 40, 30, 20 dB-Hz.
        assertEquals(listOf("Galileo 3", "GPS 2", "GPS 7"), names())
        assertEquals("3", value("Viditelné"))
    }

    @Test fun gsaOfBothFormsShowsDopAndBrokenOnesKeepIt() {
        click("Přesnost / diagnostika ›")
        val dop = { listOf(value("PDOP"), value("HDOP"), value("VDOP")) }
        // Before any GSA sentence arrives, each DOP shows a dash.
        assertEquals(listOf("—", "—", "—"), dop())
        GnssReceiver.nmea("\$GPGSA,A,3,05,07,13,,,,,,,,,,2.1,1.2,1.7*3A")
        rule.waitForIdle()
        assertEquals(listOf("2.1", "1.2", "1.7"), dop())
        // This form has one more field after VDOP, and the three DOPs are still read from the same
        // places.
        GnssReceiver.nmea("\$GNGSA,A,3,05,07,13,,,,,,,,,,1.8,1.0,1.5,1*3D")
        rule.waitForIdle()
        assertEquals(listOf("1.8", "1.0", "1.5"), dop())
        // A cut-short sentence and one with empty DOP fields both leave the last good values on
        // screen.
        GnssReceiver.nmea("\$GNGSA,A,3,05*00")
        GnssReceiver.nmea("\$GNGSA,A,3,,,,,,,,,,,,,,,,4*00")
        rule.waitForIdle()
        assertEquals(listOf("1.8", "1.0", "1.5"), dop())
    }

    @Test fun recordedTrackIsCountedAndExportedAsGpx() {
        click("Spustit záznam")
        val start = Instant.parse("2024-06-21T10:00:00Z").toEpochMilli()
        // The three fixes are 0.01° of latitude and one second apart. Each 0.01° along a meridian
        // is about 1.11 km, so the two legs add up to 2.22 km.
        for (i in 0..2) GnssReceiver.fix(50.0 + i * 0.01, 14.0, ellipsoidAlt = 300.0, time = start + i * 1000L)
        click("Zastavit záznam")
        assertEquals("3", value("Body"))
        assertEquals("2.22 km", value("Vzdálenost"))
        val shadow = shadowOf(rule.activity)
        // A cancelled request writes nothing and changes nothing.
        click("Exportovat GPX")
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // The file is created and then deleted to get a unique path that does not exist, so
        // anything read from it later was written by the export.
        val file = File.createTempFile("track", ".gpx").apply { delete() }
        click("Exportovat GPX")
        val request = shadow.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.action)
        shadow.receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        rule.waitForIdle()
        val gpx = file.readText()
        assertEquals(3, Regex("<trkpt lat=").findAll(gpx).count())
        // This is the second point: latitude written with seven decimals, elevation taken from
        // ellipsoidAlt, and time start + 1 s in UTC.
        assertTrue("<trkpt lat=\"50.0100000\" lon=\"14.0000000\"><ele>300.0</ele><time>2024-06-21T10:00:01Z</time></trkpt>" in gpx)
    }

    @Test fun sunTimesForPragueSummerAndNoneInPolarNight() {
        val zone = TimeZone.getDefault()
        // sunTimes and the fix clock use the default time zone, so it is set to Prague here and
        // restored in finally for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Prague"))
        try {
            GnssReceiver.fix(50.0755, 14.4378, time = Instant.parse("2024-06-21T10:00:00Z").toEpochMilli())
            rule.waitForIdle()
            // 10:00 UTC is 12:00 in Prague summer time, and the expected sunrise and sunset on the
            // solstice are 04:52 and 21:15.
            assertEquals(listOf("12:00:00", "04:52", "21:15"), listOf(value("Čas fixu"), value("Východ slunce"), value("Západ slunce")))
            // At 78.22° N in December the sun stays down all day, so sunTimes gives no times and
            // both rows show a dash.
            GnssReceiver.fix(78.22, 15.65, time = Instant.parse("2024-12-21T10:00:00Z").toEpochMilli())
            rule.waitForIdle()
            assertEquals(listOf("—", "—"), listOf(value("Východ slunce"), value("Západ slunce")))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
