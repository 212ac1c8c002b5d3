/*
 * Renders two settings groups straight into the caller's column: a row of three filter chips for
 * the unit system, then a list of three radio rows for the coordinate format. It keeps no state of
 * its own. Each control's selected flag comes from comparing the passed-in value, and each click
 * only reports the choice through the matching callback. The highlight therefore moves only after
 * the caller recomposes with the new value.
 */
package cz.prideria.gnssmonitor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * As a ColumnScope extension it can only be called inside a Column, and its headings, row, spacer
 * and inner column stack directly in that parent.
 */
@Composable
internal fun ColumnScope.AccordionSettingsContent(
    language: AppLanguage,
    unitSystem: UnitSystem,
    onUnitSystemChange: (UnitSystem) -> Unit,
    coordinateFormat: CoordinateFormat,
    onCoordinateFormatChange: (CoordinateFormat) -> Unit,
) {
                    Text(t(language, "Systém jednotek", "Unit system"), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    // Chips sit 6 dp apart and are aligned to the row's top rather than centred.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Selection is a plain equality test, so clicking the chip that is already
                        // selected still calls onUnitSystemChange with the same value.
                        FilterChip(
                            selected = unitSystem == UnitSystem.METRIC,
                            onClick = { onUnitSystemChange(UnitSystem.METRIC) },
                            label = { MetricChipLabel(language) },
                        )
                        FilterChip(
                            selected = unitSystem == UnitSystem.IMPERIAL,
                            onClick = { onUnitSystemChange(UnitSystem.IMPERIAL) },
                            label = { ImperialChipLabel(language) },
                        )
                        FilterChip(
                            selected = unitSystem == UnitSystem.NAUTICAL,
                            onClick = { onUnitSystemChange(UnitSystem.NAUTICAL) },
                            label = { NauticalChipLabel(language) },
                        )
                    }
                    // Gap between the unit group and the coordinate group.
                    Spacer(Modifier.height(8.dp))
                    Text(t(language, "Formát souřadnic", "Coordinate format"), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // The previews are fixed text for one latitude, 49.82°, not the live
                        // position: 0.82 × 60 = 49.2′ gives the DDM form, and 0.2′ × 60 = 12″
                        // gives the DMS form.
                        SettingsRadioRow(
                            label = t(language, "Desetinné stupně", "Decimal degrees"),
                            preview = "49.82000° N",
                            selected = coordinateFormat == CoordinateFormat.DECIMAL,
                            onClick = { onCoordinateFormatChange(CoordinateFormat.DECIMAL) },
                        )
                        SettingsRadioRow(
                            label = t(language, "Stupně, minuty, sekundy", "Degrees, minutes, seconds"),
                            preview = "49°49′12.0″ N",
                            selected = coordinateFormat == CoordinateFormat.DMS,
                            onClick = { onCoordinateFormatChange(CoordinateFormat.DMS) },
                        )
                        // As with the chips, re-selecting DDM calls onCoordinateFormatChange again
                        // with the same value.
                        SettingsRadioRow(
                            label = t(language, "Stupně a desetinné minuty", "Degrees and decimal minutes"),
                            preview = "49°49.200′ N",
                            selected = coordinateFormat == CoordinateFormat.DDM,
                            onClick = { onCoordinateFormatChange(CoordinateFormat.DDM) },
                        )
                    }
}
