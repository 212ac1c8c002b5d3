/*
 * Shows the satellite subpage: two count tiles, two chips that choose the order, then one card per
 * satellite with its signal, elevation, azimuth and whether it is in the fix. The sort choice is
 * local remembered state. Switching chips only re-sorts a copy of state.satellites and never
 * changes the state passed in. The function emits bare rows and cards with no container of its
 * own, so the caller's layout stacks and spaces them.
 */
package cz.prideria.gnssmonitor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/**
 * The de-duplicated satellite list of the state, re-sorted here by the chosen [SatelliteSort]; the
 * choice lives only while the subpage is shown.
 */
@Composable
fun SatellitesScreen(state: GnssUiState, language: AppLanguage) {
    // The order starts at TYPE each time the subpage is entered, because remember keeps it only
    // while this composable stays in composition.
    var sort by remember { mutableStateOf(SatelliteSort.TYPE) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        MiniMetric(t(language, "Viditelné", "Visible"), "${state.visibleCount}", Modifier.weight(1f))
        MiniMetric(t(language, "Použité", "Used"), "${state.usedCount}", Modifier.weight(1f))
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(sort == SatelliteSort.TYPE, { sort = SatelliteSort.TYPE }, { Text(t(language, "Typ", "Type")) })
        FilterChip(sort == SatelliteSort.SIGNAL, { sort = SatelliteSort.SIGNAL }, { Text(t(language, "Signál", "Signal")) })
    }
    // The empty text is drawn in addition to the loop below, which then draws no cards, and the
    // chips stay usable.
    if (state.satellites.isEmpty()) {
        Text(t(language, "Žádné satelity", "No satellites"), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    val sorted = when (sort) {
        // Sorts by constellation first, then by svid within it. In PositionTest, GPS 7, Galileo 3
        // and GPS 2 come out as GPS 2, GPS 7, Galileo 3, so GPS sorts before Galileo under this
        // comparison.
        SatelliteSort.TYPE -> state.satellites.sortedWith(compareBy({ it.constellation }, { it.svid }))
        // Strongest first, and sortedByDescending is stable, so equal C/N0 values keep the state's
        // order. With 20, 40 and 30 dB-Hz the cards come out as 40, 30, 20.
        SatelliteSort.SIGNAL -> state.satellites.sortedByDescending { it.cn0DbHz }
    }
    for (s in sorted) {
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(10.dp)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("${s.constellation} ${s.svid}", fontWeight = FontWeight.Bold)
                    // Locale.US keeps a decimal point whatever the phone's locale, so 35.46 is
                    // shown as "35.5 dB-Hz".
                    Text(String.format(Locale.US, "%.1f dB-Hz", s.cn0DbHz))
                }
                Text(
                    String.format(Locale.US, "El %.0f° · Az %.0f° · ", s.elevationDeg, s.azimuthDeg) +
                        if (s.usedInFix) t(language, "ve fixu", "in fix") else t(language, "mimo fix", "not in fix"),
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
