/*
 * Lays out the departure-airport controls: a bold heading, a country picker and an airport picker,
 * spaced 10 dp apart inside 12 dp padding. Both pickers write only into the caller's MutableState
 * holders, while from and fromAirports are read as passed in.
 */
package cz.prideria.gnssmonitor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun DistanceCardFields(
    lang: AppLanguage,
    countries: List<String>,
    fromCountry: MutableState<String>,
    fromCode: MutableState<String>,
    from: Airport,
    fromAirports: List<Airport>
) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(t(lang, "Výchozí letiště", "From"), fontWeight = FontWeight.Bold)
        // Picking a country also selects the first airport listed for it
        CountrySelector(t(lang, "Stát", "Country"), fromCountry.value, countries, { fromCountry.value = it; fromCode.value = worldAirports.first { a -> a.country == it }.code })
        // Choosing an airport stores only its code and leaves fromCountry unchanged.
        AirportSelector(t(lang, "Letiště", "Airport"), from, fromAirports) { fromCode.value = it.code }
    }
}
