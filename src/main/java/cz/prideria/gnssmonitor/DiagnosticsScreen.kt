/*
 * Shows two cards of figures: one for the receiver, one for the recorded track. The receiver card
 * reads status, time to first fix, dilution of precision, horizontal accuracy and satellite counts
 * straight from GnssUiState. The track card counts the track's points and derives its length and
 * duration. Any value that is null falls back to a dash. Lengths and distances go through the
 * shared formatters, so the chosen unit system applies to both cards.
 */
package cz.prideria.gnssmonitor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale

/** Receiver, fix-quality and track figures; "—" wherever a value is not known yet. */
@Composable
internal fun DiagnosticsScreen(
    state: GnssUiState,
    language: AppLanguage,
    unitSystem: UnitSystem,
    isRecording: Boolean,
    trackPoints: List<TrackPoint>,
    trackStartedAt: Long,
) {
    // One decimal with Locale.US, so the separator stays a dot: 1.84f gives "1.8", and a null DOP
    // gives the dash.
    fun dop(value: Float?) = value?.let { String.format(Locale.US, "%.1f", it) } ?: "—"
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp)) {
            Text("GNSS", fontWeight = FontWeight.Bold)
            PositionValueRow(
                t(language, "Přijímač", "Receiver"),
                if (state.gnssRunning) t(language, "Běží", "Running") else t(language, "Neběží", "Stopped"),
            )
            PositionValueRow(
                t(language, "Čas do prvního fixu", "Time to first fix"),
                state.firstFixMs?.let { String.format(Locale.US, "%.1f s", it / 1000.0) } ?: "—",
            )
            PositionValueRow("PDOP", dop(state.pdop))
            PositionValueRow("HDOP", dop(state.hdop))
            PositionValueRow("VDOP", dop(state.vdop))
            PositionValueRow(
                t(language, "Horizontální přesnost", "Horizontal accuracy"),
                state.position.horizontalAccuracyMeters?.let { "± " + formatLength(it.toDouble(), unitSystem) } ?: "—",
            )
            PositionValueRow(t(language, "Satelity použité / viditelné", "Satellites used / visible"), "${state.usedCount} / ${state.visibleCount}")
        }
    }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp)) {
            Text(t(language, "Trasa", "Track"), fontWeight = FontWeight.Bold)
            PositionValueRow(
                t(language, "Záznam", "Recording"),
                if (isRecording) t(language, "Probíhá", "On") else t(language, "Zastaven", "Off"),
            )
            PositionValueRow(t(language, "Body", "Points"), "${trackPoints.size}")
            // trackDistanceMeters gives metres, and formatDistanceKm expects kilometres because it
            // converts to miles or nautical miles itself. An empty or one-point list passes
            // straight through to the formatter.
            PositionValueRow(t(language, "Vzdálenost", "Distance"), formatDistanceKm(trackDistanceMeters(trackPoints) / 1000.0, unitSystem, 2))
            PositionValueRow(
                t(language, "Trvání", "Duration"),
                trackPoints.lastOrNull()?.let { formatDuration(it.time - trackStartedAt) } ?: "—",
            )
        }
    }
}
