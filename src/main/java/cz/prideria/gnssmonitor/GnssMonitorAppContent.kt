/*
 * Renders the app's main content area by choosing a screen from a tab index and, on the position
 * tab, from a sub-page selector. It reads the shared Compose state given to its constructor,
 * passes those values down to the screens, and handles their callbacks by writing back into the
 * same state objects. Settings changes also go to SharedPreferences, and the recording toggle
 * resets the shared track list. An error banner from the UI state is laid over whichever screen is
 * showing.
 */
package cz.prideria.gnssmonitor

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.PaddingValues

/**
 * Gets every piece of state through its constructor and keeps none of its own, so each write in a
 * callback reaches anyone else holding the same objects and makes this content recompose.
 */
internal class GnssMonitorAppContent(
    private val trackPoints: SnapshotStateList<TrackPoint>,
    private val positionDetail: MutableState<PositionDetail>,
    private val trackRecording: MutableState<Boolean>,
    private val trackStartedAt: MutableState<Long>,
    private val language: MutableState<AppLanguage>,
    private val prefs: SharedPreferences,
    private val theme: MutableState<AppTheme>,
    private val unitSystem: MutableState<UnitSystem>,
    private val coordinateFormat: MutableState<CoordinateFormat>,
    private val tab: MutableIntState,
    private val uiState: State<GnssUiState>,
) {

    /**
     * As an operator invoke, an instance is called like a composable function; the caller's
     * padding comes before fillMaxSize and background, so the background fills only the padded
     * area.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Box(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart,
        ) {
            // Indices 0 to 3 select Position, Sky, Map and Settings; any other value shows no
            // screen, only the error banner when one is set.
            when (tab.intValue) {
                0 -> {
                    // positionDetail is read only while tab 0 is shown and switching tabs leaves
                    // it unchanged, so coming back to tab 0 reopens the same sub-page.
                    when (positionDetail.value) {
                        PositionDetail.MAIN -> {
                            PositionScreen(
                                state = uiState.value,
                                language = language.value,
                                unitSystem = unitSystem.value,
                                coordinateFormat = coordinateFormat.value,
                                isRecording = trackRecording.value,
                                trackPoints = trackPoints,
                                trackStartedAt = trackStartedAt.value,
                                onOpenSatellites = { positionDetail.value = PositionDetail.SATELLITES },
                                onOpenDiagnostics = { positionDetail.value = PositionDetail.DIAGNOSTICS },
                                onToggleRecording = {
                                    // Starting a new recording discards the previous track.
                                    if (!trackRecording.value) {
                                        // The start time is taken in wall-clock epoch
                                        // milliseconds, and it is the reference that
                                        // PositionScreen and DiagnosticsScreen receive together
                                        // with the emptied point list.
                                        trackPoints.clear()
                                        trackStartedAt.value = System.currentTimeMillis()
                                        trackRecording.value = true
                                    } else {
                                        // Stopping only clears the flag: the points and start time
                                        // stay, so the map and diagnostics keep showing the
                                        // finished track until the next start clears them.
                                        trackRecording.value = false
                                    }
                                },
                            )
                        }

                        // Both sub-pages use the same back action, which always goes to MAIN and
                        // never to the sub-page shown before.
                        PositionDetail.SATELLITES -> {
                            PositionSubPage(
                                title = t(language.value, "Satelity", "Satellites"),
                                language = language.value,
                                onBack = { positionDetail.value = PositionDetail.MAIN },
                            ) {
                                SatellitesScreen(
                                    state = uiState.value,
                                    language = language.value,
                                )
                            }
                        }

                        PositionDetail.DIAGNOSTICS -> {
                            PositionSubPage(
                                title = t(language.value, "Přesnost / diagnostika", "Accuracy / diagnostics"),
                                language = language.value,
                                onBack = { positionDetail.value = PositionDetail.MAIN },
                            ) {
                                DiagnosticsScreen(
                                    state = uiState.value,
                                    language = language.value,
                                    unitSystem = unitSystem.value,
                                    isRecording = trackRecording.value,
                                    trackPoints = trackPoints,
                                    trackStartedAt = trackStartedAt.value,
                                )
                            }
                        }
                    }
                }

                1 -> {
                    SkyScreen(
                        state = uiState.value,
                        language = language.value,
                        unitSystem = unitSystem.value,
                        theme = theme.value,
                    )
                }

                2 -> {
                    MapScreen(
                        state = uiState.value,
                        language = language.value,
                        trackPoints = trackPoints,
                    )
                }

                // Each settings callback first updates the in-memory state so the UI reflects it
                // at once, then stores the enum constant's name under its own key; apply() writes
                // asynchronously and does not block the UI thread.
                3 -> {
                    SettingsScreen(
                        language = language.value,
                        theme = theme.value,
                        unitSystem = unitSystem.value,
                        coordinateFormat = coordinateFormat.value,
                        onLanguageChange = {
                            language.value = it
                            prefs.edit().putString("language", it.name).apply()
                        },
                        onThemeChange = {
                            theme.value = it
                            prefs.edit().putString("theme", it.name).apply()
                        },
                        onUnitSystemChange = {
                            unitSystem.value = it
                            prefs.edit().putString("unit_system", it.name).apply()
                        },
                        onCoordinateFormatChange = {
                            coordinateFormat.value = it
                            prefs.edit().putString("coordinate_format", it.name).apply()
                        },
                    )
                }
            }

            // The banner is declared after the tab content inside the Box, so it draws on top of
            // the current screen at the bottom centre; a null error draws nothing.
            uiState.value.error?.let { error ->
                Surface(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(12.dp),
                    color = MaterialTheme.colorScheme.errorContainer,
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text(
                        modifier = Modifier.padding(12.dp),
                        text = error,
                        color = MaterialTheme.colorScheme.onErrorContainer,
                    )
                }
            }
        }
    }
}
