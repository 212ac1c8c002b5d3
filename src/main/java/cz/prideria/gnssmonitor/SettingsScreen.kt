/*
 * Builds the settings screen: language and theme chips at the top, then two accordion cards, one
 * for units and coordinates and one for the about and donate content. Every selection is passed up
 * through its callback, and the chips show only what the caller passes back in. Nothing changes on
 * screen until the caller updates the parameters. The chip label composables and SettingsRadioRow
 * are small shared pieces for building the accordion contents.
 */
package cz.prideria.gnssmonitor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Stateless like AccordionSettingsContent: every choice is only reported through its callback.
 * Only the open or closed state of the two accordion parts is kept here.
 */
@Composable
internal fun SettingsScreen(
    language: AppLanguage,
    theme: AppTheme,
    unitSystem: UnitSystem,
    coordinateFormat: CoordinateFormat,
    onLanguageChange: (AppLanguage) -> Unit,
    onThemeChange: (AppTheme) -> Unit,
    onUnitSystemChange: (UnitSystem) -> Unit,
    onCoordinateFormatChange: (CoordinateFormat) -> Unit,
) {
    // Both accordions start closed, and they are closed again after the screen leaves composition.
    // AppShellTest and PositionTest open them by clicking their titles before they reach the
    // options inside.
    var unitsOpen by remember { mutableStateOf(false) }
    var aboutOpen by remember { mutableStateOf(false) }
    // The whole screen scrolls as one column, so an opened accordion can push later items out of
    // view. The tests call performScrollTo before clicking such items.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(t(language, "Jazyk", "Language"), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The language names are not passed through t, so each stays readable whichever
            // language is active.
            FilterChip(selected = language == AppLanguage.CS, onClick = { onLanguageChange(AppLanguage.CS) }, label = { Text("Čeština") })
            FilterChip(selected = language == AppLanguage.EN, onClick = { onLanguageChange(AppLanguage.EN) }, label = { Text("English") })
        }
        Text(t(language, "Vzhled", "Theme"), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            FilterChip(selected = theme == AppTheme.LIGHT, onClick = { onThemeChange(AppTheme.LIGHT) }, label = { Text(t(language, "Světlý", "Light")) })
            FilterChip(selected = theme == AppTheme.DARK, onClick = { onThemeChange(AppTheme.DARK) }, label = { Text(t(language, "Tmavý", "Dark")) })
        }
        // The toggle flips only this card's flag, so the two accordions open and close
        // independently.
        SettingsAccordion(t(language, "Jednotky a souřadnice", "Units and coordinates"), unitsOpen, { unitsOpen = !unitsOpen }) {
            AccordionSettingsContent(language, unitSystem, onUnitSystemChange, coordinateFormat, onCoordinateFormatChange)
        }
        SettingsAccordion(t(language, "O aplikaci", "About"), aboutOpen, { aboutOpen = !aboutOpen }) {
            // LocalContext is read here during composition and handed over as a parameter.
            // AppShellTest opens this card and checks that the donate button inside starts a VIEW
            // intent.
            DonateSettingsContent(language, LocalContext.current)
        }
    }
}

/** A card whose header opens and closes the content under it. */
@Composable
private fun SettingsAccordion(title: String, open: Boolean, onToggle: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        // clickable comes before padding, so the whole padded header takes the tap, not just the
        // text.
        Row(Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), fontWeight = FontWeight.Bold)
            // The arrow only mirrors the open state of the clickable title, so it gets no
            // description of its own.
            Icon(if (open) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown, contentDescription = null)
        }
        // The content and its bottom padding are composed only while the card is open, so a closed
        // card has no nodes for a test to find.
        if (open) Column(Modifier.padding(start = 14.dp, end = 14.dp, bottom = 14.dp), content = content)
    }
}

/**
 * These unit-system chip labels go through t. PositionTest selects Imperiální and Námořní by these
 * texts.
 */
@Composable
internal fun MetricChipLabel(language: AppLanguage) = Text(t(language, "Metrické", "Metric"))

@Composable
internal fun ImperialChipLabel(language: AppLanguage) = Text(t(language, "Imperiální", "Imperial"))

@Composable
internal fun NauticalChipLabel(language: AppLanguage) = Text(t(language, "Námořní", "Nautical"))

/** A radio button with the option's label and, under it, a preview of what it gives. */
@Composable
internal fun SettingsRadioRow(label: String, preview: String, selected: Boolean, onClick: () -> Unit) {
    // The row and the RadioButton share one onClick, so a tap on the label or the preview selects
    // the option just as a tap on the button does.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = selected, onClick = onClick)
        Column {
            Text(label, fontSize = 14.sp)
            Text(preview, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
