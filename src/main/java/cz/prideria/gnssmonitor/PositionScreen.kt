/*
 * Builds the Position tab as a scrolling column of cards fed by the current GnssUiState and the
 * recorded track. Position fields use the shared coordinate, length and speed formatters under the
 * user's settings, with a dash for any null field. Sunrise and sunset come from sunTimes for the
 * fix's coordinates and time. The satellites and diagnostics cards only call back to the caller to
 * navigate. The track card gets the recording toggle and a document launcher that writes the
 * current points as GPX.
 */
package cz.prideria.gnssmonitor

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale

/**
 * The Position tab: position, sun, satellites and track cards. Sun times are for the local date
 * of the fix (the receiver's clock, so "today" in use), which is also what lets a recorded or
 * simulated feed show the day it was taken.
 */
@Composable
internal fun PositionScreen(
    state: GnssUiState,
    language: AppLanguage,
    unitSystem: UnitSystem,
    coordinateFormat: CoordinateFormat,
    isRecording: Boolean,
    trackPoints: List<TrackPoint>,
    trackStartedAt: Long,
    onOpenSatellites: () -> Unit,
    onOpenDiagnostics: () -> Unit,
    onToggleRecording: () -> Unit,
) {
    // Captured here because the launcher callback needs the contentResolver outside composition.
    val context = LocalContext.current
    // A cancelled request delivers a null uri, and then nothing is written.
    val exportGpxLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/gpx+xml")) { uri ->
        if (uri != null) context.contentResolver.openOutputStream(uri)?.use { writeGpx(trackPoints, it) }
    }
    // Sun times need both coordinates. Without them, an empty SunTimes makes both rows show
    // dashes.
    val p = state.position
    val sun = if (p.latitude != null && p.longitude != null) {
        // The fix time is preferred, so the date matches the data; the phone clock is used only
        // when the fix has no time.
        sunTimes(p.latitude, p.longitude, p.fixTimeMillis ?: System.currentTimeMillis())
    } else {
        SunTimes(null, null)
    }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp)) {
                Text(t(language, "Aktuální poloha", "Current position"), fontWeight = FontWeight.Bold)
                // true selects N/S for latitude; the longitude row passes false for E/W.
                PositionValueRow(t(language, "Zeměpisná šířka", "Latitude"), p.latitude?.let { formatCoordinate(it, true, coordinateFormat) } ?: "—")
                PositionValueRow(t(language, "Zeměpisná délka", "Longitude"), p.longitude?.let { formatCoordinate(it, false, coordinateFormat) } ?: "—")
                // Ellipsoid and MSL altitudes are separate fields, and either can be null while
                // the other is known.
                PositionValueRow(t(language, "Výška (elipsoid)", "Altitude (ellipsoid)"), p.ellipsoidAltitudeMeters?.let { formatLength(it, unitSystem) } ?: "—")
                PositionValueRow(t(language, "Výška (MSL)", "Altitude (MSL)"), p.mslAltitudeMeters?.let { formatLength(it, unitSystem) } ?: "—")
                // The speed is converted to Double for formatSpeed, which takes km/h and converts
                // to mph or knots.
                PositionValueRow(t(language, "Rychlost", "Speed"), p.speedKmh?.let { formatSpeed(it.toDouble(), unitSystem) } ?: "—")
                // Whole degrees, shown as received with no normalisation here.
                PositionValueRow(t(language, "Kurz", "Bearing"), p.bearingDeg?.let { String.format(Locale.US, "%.0f°", it) } ?: "—")
                PositionValueRow(t(language, "Přesnost", "Accuracy"), p.horizontalAccuracyMeters?.let { "± " + formatLength(it.toDouble(), unitSystem) } ?: "—")
                // formatClock uses the device's default time zone, so the fix time shows as local
                // time.
                PositionValueRow(t(language, "Čas fixu", "Fix time"), p.fixTimeMillis?.let { formatClock(it, "HH:mm:ss") } ?: "—")
            }
        }
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp)) {
                Text(t(language, "Slunce", "Sun"), fontWeight = FontWeight.Bold)
                // Each time string can be null on its own and then shows a dash.
                PositionValueRow(t(language, "Východ slunce", "Sunrise"), sun.sunrise ?: "—")
                PositionValueRow(t(language, "Západ slunce", "Sunset"), sun.sunset ?: "—")
            }
        }
        // The whole card is the tap target and only calls onOpenSatellites.
        Card(Modifier.fillMaxWidth().clickable(onClick = onOpenSatellites)) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(t(language, "Satelity ›", "Satellites ›"), fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Equal weights split the row into two halves.
                    MiniMetric(t(language, "Viditelné", "Visible"), "${state.visibleCount}", Modifier.weight(1f))
                    MiniMetric(t(language, "Použité", "Used"), "${state.usedCount}", Modifier.weight(1f))
                }
            }
        }
        Card(Modifier.fillMaxWidth().clickable(onClick = onOpenDiagnostics)) {
            Text(t(language, "Přesnost / diagnostika ›", "Accuracy / diagnostics ›"), Modifier.padding(14.dp), fontWeight = FontWeight.Bold)
        }
        // An unset start (0) would read as a span since 1970, so it is passed as unknown.
        Card(Modifier.fillMaxWidth()) {
            TrackCardContent(trackPoints, onToggleRecording, isRecording, exportGpxLauncher, language, unitSystem, trackStartedAt.takeIf { it > 0 })
        }
    }
}
