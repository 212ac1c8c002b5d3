/*
 * Lets the user choose a departure and a destination airport, first by country and then by
 * airport, and shows the haversine distance between them in the chosen units. The selections live
 * in MutableState holders owned by the caller. This screen writes codes and the departure country
 * into them and receives the resolved Airport objects back as from and to. So a pick shows up here
 * only once the caller recomposes with the new airports.
 */
package cz.prideria.gnssmonitor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Departure and destination cards and the great-circle distance between the two airports. The
 * state comes from SkyScreen, which keeps it across modes.
 */
@Composable
internal fun DistanceScreen(
    language: AppLanguage,
    unitSystem: UnitSystem,
    fromCountry: MutableState<String>,
    fromCode: MutableState<String>,
    toCode: MutableState<String>,
    from: Airport,
    to: Airport,
) {
    // Each country appears once, in the order it first occurs in worldAirports. Picking a country
    // relies on the list holding at least one airport for it.
    val countries = worldAirports.map { it.country }.distinct()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The departure side keeps its country in its own state, fromCountry. The destination side
        // derives its country from the chosen airport, so only toCode is written there.
        item { DistanceCardContent(language, countries, fromCountry, fromCode, from, worldAirports.filter { it.country == fromCountry.value }) }
        item {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(t(language, "Cílové letiště", "To"), fontWeight = FontWeight.Bold)
                    // Picking a country picks its first airport, which also sets the shown country.
                    CountrySelector(t(language, "Stát", "Country"), to.country, countries) { c -> toCode.value = worldAirports.first { it.country == c }.code }
                    AirportSelector(t(language, "Letiště", "Airport"), to, worldAirports.filter { it.country == to.country }) { toCode.value = it.code }
                }
            }
        }
        item {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text(t(language, "Vzdálenost po ortodromě", "Great-circle distance") + " ${from.code} – ${to.code}", fontWeight = FontWeight.Bold)
                    // Metres become kilometres for formatDistanceKm, shown with no decimals. The
                    // same airport on both sides gives 0.
                    Text(formatDistanceKm(greatCircleMeters(from.lat, from.lon, to.lat, to.lon) / 1000.0, unitSystem, 0), fontSize = 24.sp)
                }
            }
        }
    }
}
