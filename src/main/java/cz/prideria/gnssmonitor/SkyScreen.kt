package cz.prideria.gnssmonitor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The Sky tab: mode chips above the sky plot, the globe or the airport distance. The airport
 * choice is held here rather than in DistanceScreen, so it outlasts a change of mode and GLOBE
 * draws its route; it is lost when the tab is left.
 */
@Composable
internal fun SkyScreen(state: GnssUiState, language: AppLanguage, unitSystem: UnitSystem, theme: AppTheme) {
    var mode by remember { mutableStateOf(SkyMode.SKY) }
    val fromCountry = remember { mutableStateOf(worldAirports[0].country) }
    val fromCode = remember { mutableStateOf(worldAirports[0].code) }
    // The destination's country is always its airport's, so its code alone is the state.
    val toCode = remember { mutableStateOf("LHR") }
    val from = worldAirports.first { it.code == fromCode.value }
    val to = worldAirports.first { it.code == toCode.value }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf(
                SkyMode.SKY to t(language, "Obloha", "Sky"),
                SkyMode.GLOBE to t(language, "Glóbus", "Globe"),
                SkyMode.DISTANCE to t(language, "Vzdálenost", "Distance"),
            ).forEach { (m, label) -> FilterChip(selected = mode == m, onClick = { mode = m }, label = { Text(label) }) }
        }
        when (mode) {
            SkyMode.SKY -> SkyPlot(state.satellites, language)
            SkyMode.GLOBE -> GlobeView(state, language, theme, from, to)
            SkyMode.DISTANCE -> DistanceScreen(language, unitSystem, fromCountry, fromCode, toCode, from, to)
        }
    }
}
