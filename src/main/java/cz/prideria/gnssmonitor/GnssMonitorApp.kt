/*
 * Builds the app's root. It creates the long-lived state once with remember, reading the saved
 * language, theme, units and coordinate format from the "settings" preferences. All of it, plus
 * the collected view-model state, goes to a single GnssMonitorAppContent instance that draws each
 * tab. One effect asks for fine location permission when it is missing; start() is called only
 * from the permission result. Another effect appends track points while recording is on. The
 * bottom bar only writes the tab index that the content reads.
 */
package cz.prideria.gnssmonitor

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * The app's root: holds the state that GnssMonitorAppContent reads and writes, restores the
 * settings that it saves, asks for location permission and feeds the track while recording.
 */
@Composable
fun GnssMonitorApp(viewModel: GnssViewModel) {
    val context = LocalContext.current
    // The content receives this same instance. enumValue falls back to the default for any key
    // that is missing or does not name a constant.
    val prefs = remember { context.getSharedPreferences("settings", Context.MODE_PRIVATE) }
    // Each setting is read only on first composition. Later changes are made through these state
    // holders and the prefs handed to the content.
    val language = remember { mutableStateOf(prefs.enumValue("language", AppLanguage.CS)) }
    val theme = remember { mutableStateOf(prefs.enumValue("theme", AppTheme.LIGHT)) }
    val unitSystem = remember { mutableStateOf(prefs.enumValue("unit_system", UnitSystem.METRIC)) }
    val coordinateFormat = remember { mutableStateOf(prefs.enumValue("coordinate_format", CoordinateFormat.DECIMAL)) }
    // A snapshot-state list, so screens that read it recompose when the collector below adds a
    // point. It lasts as long as this composition.
    val trackPoints = remember { mutableStateListOf<TrackPoint>() }
    val trackRecording = remember { mutableStateOf(false) }
    val tab = remember { mutableIntStateOf(0) }
    val uiState = viewModel.state.collectAsState()
    // Built once, holding references to these exact state holders. Replacing a holder with a new
    // object would leave the content reading the old one.
    val content = remember {
        GnssMonitorAppContent(
            trackPoints = trackPoints,
            positionDetail = mutableStateOf(PositionDetail.MAIN),
            trackRecording = trackRecording,
            trackStartedAt = mutableStateOf(0L),
            language = language,
            prefs = prefs,
            theme = theme,
            unitSystem = unitSystem,
            coordinateFormat = coordinateFormat,
            tab = tab,
            uiState = uiState,
        )
    }

    // The answer itself does not matter here: start() reports a refusal in the error banner.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        viewModel.start()
    }
    LaunchedEffect(Unit) {
        // Runs once on first composition. If permission is already held, no request is made and
        // start() is not called from this file.
        if (!viewModel.hasPermission()) permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    // Every new fix with coordinates becomes a track point while recording is on.
    LaunchedEffect(viewModel) {
        // distinctUntilChanged lets only changed positions through, so a state emission that
        // leaves the position equal adds no duplicate point.
        viewModel.state.map { it.position }.distinctUntilChanged().collect { p ->
            val lat = p.latitude ?: return@collect
            val lon = p.longitude ?: return@collect
            // The flag is read at each fix, so toggling recording takes effect from the next
            // position without restarting the collection.
            if (trackRecording.value) {
                // The fix's own time is used when known, otherwise the phone clock. Altitude and
                // speed may be null and are stored as null.
                trackPoints.add(TrackPoint(lat, lon, p.ellipsoidAltitudeMeters, p.speedKmh, p.fixTimeMillis ?: System.currentTimeMillis()))
            }
        }
    }

    // Only DARK picks the dark scheme; the system's own dark setting is not consulted.
    MaterialTheme(colorScheme = if (theme.value == AppTheme.DARK) darkColorScheme() else lightColorScheme()) {
        Scaffold(
            bottomBar = {
                NavigationBar {
                    // The order of this list defines the index stored in tab. Moving an entry
                    // changes which number each label sets.
                    listOf(
                        Icons.Filled.LocationOn to t(language.value, "Poloha", "Position"),
                        Icons.Filled.Star to t(language.value, "Obloha", "Sky"),
                        Icons.Filled.Place to t(language.value, "Mapa", "Map"),
                        Icons.Filled.Settings to t(language.value, "Nastavení", "Settings"),
                    ).forEachIndexed { index, (icon, label) ->
                        NavigationBarItem(
                            selected = tab.intValue == index,
                            onClick = { tab.intValue = index },
                            icon = { Icon(icon, contentDescription = null) },
                            label = { Text(label) },
                        )
                    }
                }
            },
        ) { padding -> content(padding) }
    }
}

/** A missing or unknown saved name gives the default. */
private inline fun <reified T : Enum<T>> SharedPreferences.enumValue(key: String, default: T): T =
    enumValues<T>().firstOrNull { it.name == getString(key, null) } ?: default
