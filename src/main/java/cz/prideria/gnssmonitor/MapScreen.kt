package cz.prideria.gnssmonitor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.min

/** Backdrop cells per side; the 64x32 texture has no finer detail to show anyway. */
private const val GRID = 24

/** Smallest window span in degrees (about 1 km), so a single point still gets a map around it. */
private const val MIN_SPAN = 0.01

/**
 * Draws the recorded track and the current position on an equirectangular map fitted to them,
 * over a backdrop coloured from the globe's texture. With neither, only a text shows.
 */
@Composable
internal fun MapScreen(state: GnssUiState, language: AppLanguage, trackPoints: List<TrackPoint>) {
    val lat = state.position.latitude
    val lon = state.position.longitude
    val here = if (lat != null && lon != null) lat to lon else null
    if (trackPoints.isEmpty() && here == null) {
        Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
            Text(t(language, "Zatím není co zobrazit: žádná trasa ani poloha.", "Nothing to show yet: no track and no position."))
        }
        return
    }
    val context = LocalContext.current
    // Decoded once; drawable-nodpi keeps its pixels unscaled, so they match the globe's texture.
    val texture = remember { BitmapFactory.decodeResource(context.resources, R.drawable.earth_texture) }
    val hereColor = MaterialTheme.colorScheme.error
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        Text(t(language, "Body trasy: ${trackPoints.size}", "Track points: ${trackPoints.size}"), fontWeight = FontWeight.SemiBold)
        Canvas(Modifier.fillMaxWidth().weight(1f).padding(top = 8.dp)) {
            val points = trackPoints.map { it.latitude to it.longitude } + listOfNotNull(here)
            val minLat = points.minOf { it.first }
            val maxLat = points.maxOf { it.first }
            val minLon = points.minOf { it.second }
            val maxLon = points.maxOf { it.second }
            val midLat = (minLat + maxLat) / 2
            val midLon = (minLon + maxLon) / 2
            // A degree of longitude shrinks with the cosine of latitude; scaling by it at the
            // window's middle keeps the map from stretching east-west.
            val k = cos(Math.toRadians(midLat))
            // Pixels per degree of latitude; 0.85 leaves a margin so no point sits on the edge.
            val scale = 0.85 * min(
                size.width / ((maxLon - minLon) * k).coerceAtLeast(MIN_SPAN),
                size.height / (maxLat - minLat).coerceAtLeast(MIN_SPAN),
            )
            fun toOffset(la: Double, lo: Double) = Offset(
                (size.width / 2 + (lo - midLon) * k * scale).toFloat(),
                (size.height / 2 - (la - midLat) * scale).toFloat(),
            )

            // The grid covers the whole canvas, so its cells are taken back from pixels to degrees.
            val cellW = size.width / GRID
            val cellH = size.height / GRID
            val cells = (0 until GRID * GRID).map { n ->
                val cLat = midLat - ((n / GRID + 0.5) * cellH - size.height / 2) / scale
                val cLon = midLon + ((n % GRID + 0.5) * cellW - size.width / 2) / (k * scale)
                SurfaceCell(cLat, cLon, texture.colorAt(cLat, cLon))
            }
            // One extra pixel per cell hides the seams that anti-aliased edges would leave.
            cells.forEach {
                drawRect(it.color, toOffset(it.latitude, it.longitude) - Offset(cellW / 2, cellH / 2), Size(cellW + 1, cellH + 1))
            }

            if (trackPoints.isNotEmpty()) {
                val path = Path()
                trackPoints.forEachIndexed { i, p ->
                    val o = toOffset(p.latitude, p.longitude)
                    if (i == 0) path.moveTo(o.x, o.y) else path.lineTo(o.x, o.y)
                }
                // Fixed orange: it stands out on the texture's sea and land alike, in either theme.
                drawPath(path, Color(0xFFFF9800), style = Stroke(width = 3.dp.toPx()))
            }
            here?.let {
                val o = toOffset(it.first, it.second)
                drawCircle(Color.White, 8.dp.toPx(), o)
                drawCircle(hereColor, 6.dp.toPx(), o)
            }
        }
    }
}

/**
 * The texture's colour at a point, mapped as EarthRenderer.buildSphere maps it: u = (lon + 180) /
 * 360 wraps around like the globe's seam, v = (90 - lat) / 180 clamps at the poles.
 */
private fun Bitmap.colorAt(latitude: Double, longitude: Double): Color {
    val x = floor((longitude + 180.0) / 360.0 * width).toInt().mod(width)
    val y = floor((90.0 - latitude) / 180.0 * height).toInt().coerceIn(0, height - 1)
    return Color(getPixel(x, y))
}
