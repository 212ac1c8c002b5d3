package cz.prideria.gnssmonitor

import androidx.compose.ui.graphics.Color

/** A terrain region given by its outline points and its color. */
internal data class TerrainRegion(
    val points: List<Pair<Double, Double>>,
    val color: Color,
)
