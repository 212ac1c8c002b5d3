/*
 * Pairs a latitude and longitude point with a Compose color for drawing.
 */
package cz.prideria.gnssmonitor

import androidx.compose.ui.graphics.Color

internal data class SurfaceCell(
    val latitude: Double,
    val longitude: Double,
    val color: Color,
)
