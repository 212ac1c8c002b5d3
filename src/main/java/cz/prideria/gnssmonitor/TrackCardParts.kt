package cz.prideria.gnssmonitor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/** Sum of the great-circle legs between consecutive points; 0 for fewer than two. */
internal fun trackDistanceMeters(points: List<TrackPoint>): Double =
    points.zipWithNext { a, b -> greatCircleMeters(a.latitude, a.longitude, b.latitude, b.longitude) }.sum()

/** H:MM:SS; a negative span (a fix stamped before the start) shows as zero. */
internal fun formatDuration(ms: Long): String {
    val s = ms.coerceAtLeast(0) / 1000
    return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
}

/** A small labelled value on a tinted background, used for counts and track figures. */
@Composable
internal fun MiniMetric(label: String, value: String, modifier: Modifier = Modifier) {
    Surface(modifier, shape = RoundedCornerShape(10.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
        Column(Modifier.padding(horizontal = 10.dp, vertical = 8.dp)) {
            Text(label, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(value, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Placeholder icon: a filled circle, red while recording. */
@Composable
internal fun TrackRecordingIcon(recording: Boolean) {
    Box(
        Modifier
            .padding(10.dp)
            .size(18.dp)
            .background(if (recording) Color.Red else MaterialTheme.colorScheme.primary, CircleShape),
    )
}

@Composable
internal fun TrackButtonLabel(recording: Boolean, lang: AppLanguage) {
    Text(if (recording) t(lang, "Zastavit záznam", "Stop recording") else t(lang, "Spustit záznam", "Start recording"))
}

@Composable
internal fun ExportGpxButtonLabel(lang: AppLanguage) {
    Text(t(lang, "Exportovat GPX", "Export GPX"))
}
