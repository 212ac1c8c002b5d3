/*
 * Renders the body of a track-recording card: a header whose subtitle and round icon follow the
 * recording flag, three metrics derived from the recorded points, a start/stop button and a GPX
 * export button. The composable holds no state of its own. Points, the recording flag, the start
 * time and the toggle callback all come from the caller, so it recomposes whenever they change.
 * Export only launches the given launcher with a proposed file name, and whoever handles the
 * launcher's result does any file writing.
 */
package cz.prideria.gnssmonitor

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
internal fun ColumnScope.TrackCardContent(
    trackPoints: List<TrackPoint>,
    onToggleTrack: () -> Unit,
    trackRecording: Boolean,
    exportGpxLauncher: ManagedActivityResultLauncher<String, Uri?>,
    lang: AppLanguage,
    unitSystem: UnitSystem,
    trackStartedAt: Long?,
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f lets the text column take all the width the icon leaves, which pushes the
            // icon to the row's end.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    t(lang, "Záznam trasy", "Track recording"),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    if (trackRecording) t(lang, "Probíhá záznam GNSS bodů", "Recording GNSS points") else t(lang, "Offline záznam polohy do GPX", "Offline position log to GPX"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                )
            }
            Surface(
                shape = CircleShape,
                color = if (trackRecording) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.primaryContainer,
            ) {
                TrackRecordingIcon(trackRecording)
            }
        }

        // The track length in metres is scaled to kilometres before formatting, so 2500 m becomes
        // 2.5, which is then passed with the unit system and 2.
        val distanceKm = trackDistanceMeters(trackPoints) / 1000.0
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            MiniMetric(t(lang, "Body", "Points"), "${trackPoints.size}", Modifier.weight(1f))
            MiniMetric(t(lang, "Vzdálenost", "Distance"), formatDistanceKm(distanceKm, unitSystem, 2), Modifier.weight(1f))
            // Elapsed time is the last point's time minus the start time. For example, a start at
            // 1000 ms and a last point at 61000 ms give 60000 ms. With no points the current time
            // stands in for the end, and with no start time it stands in for the start; when both
            // fall back, the two separate clock reads give roughly zero.
            MiniMetric(
                t(lang, "Čas", "Time"),
                formatDuration((trackPoints.lastOrNull()?.time ?: System.currentTimeMillis()) - (trackStartedAt ?: System.currentTimeMillis())),
                Modifier.weight(1f),
            )
        }

        // The toggle button uses the error colour while recording and default colours otherwise.
        Button(
            onClick = onToggleTrack,
            modifier = Modifier.fillMaxWidth(),
            colors = if (trackRecording) ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error) else ButtonDefaults.buttonColors(),
        ) { TrackButtonLabel(trackRecording, lang) }

        // Export stays disabled with zero or one point. The launcher's String input is the
        // proposed file name.
        OutlinedButton(
            onClick = {
                // File name is stamped with the time of the click
                val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                exportGpxLauncher.launch("GNSS_Monitor_$stamp.gpx")
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = trackPoints.size >= 2,
        ) { ExportGpxButtonLabel(lang) }
    }
}
