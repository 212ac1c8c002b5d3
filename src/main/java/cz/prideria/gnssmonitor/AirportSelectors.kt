package cz.prideria.gnssmonitor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/** A button "label: country" that opens a menu of the countries. */
@Composable
fun CountrySelector(label: String, selected: String, options: List<String>, onSelect: (String) -> Unit) =
    Selector(label, selected, options, { it }, onSelect)

/** A button "label: code – name" that opens a menu of the given airports. */
@Composable
fun AirportSelector(label: String, selected: Airport, airports: List<Airport>, onSelect: (Airport) -> Unit) =
    Selector(label, "${selected.code} – ${selected.name}", airports, { "${it.code} – ${it.name}" }, onSelect)

@Composable
private fun <T> Selector(label: String, current: String, options: List<T>, text: (T) -> String, onSelect: (T) -> Unit) {
    var open by remember { mutableStateOf(false) }
    // The Box anchors the menu under the button.
    Box {
        OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) { Text("$label: $current") }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { DropdownMenuItem(text = { Text(text(it)) }, onClick = { open = false; onSelect(it) }) }
        }
    }
}
