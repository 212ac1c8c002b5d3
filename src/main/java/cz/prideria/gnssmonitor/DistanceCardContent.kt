/*
 * Wraps the departure-airport fields in a full-width Material card so they form a single item of a
 * lazy list. Every argument is passed through unchanged.
 */
package cz.prideria.gnssmonitor

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
fun LazyItemScope.DistanceCardContent(
    lang: AppLanguage,
    countries: List<String>,
    fromCountry: MutableState<String>,
    fromCode: MutableState<String>,
    from: Airport,
    fromAirports: List<Airport>
) {
    Card(Modifier.fillMaxWidth()) {
        // The card holds no state of its own, so selections reach the caller only through the two
        // MutableState holders.
        DistanceCardFields(lang, countries, fromCountry, fromCode, from, fromAirports)
    }
}
