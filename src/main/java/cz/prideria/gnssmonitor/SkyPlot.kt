package cz.prideria.gnssmonitor

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.sin

/**
 * Polar plot of the sky: the horizon is the outer ring, the zenith the centre, north up and east
 * right. Satellites used in the fix are filled dots, the others rings.
 */
@Composable
internal fun SkyPlot(satellites: List<SatelliteInfo>, language: AppLanguage) {
    val grid = MaterialTheme.colorScheme.outline
    val used = MaterialTheme.colorScheme.primary
    val other = MaterialTheme.colorScheme.tertiary
    Column(Modifier.fillMaxWidth().padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        BoxWithConstraints(Modifier.fillMaxWidth().aspectRatio(1f).padding(28.dp)) {
            val r = maxWidth / 2
            // Offset from the centre for an azimuth and elevation: radius (90 − elevation)/90 of
            // the horizon's.
            fun at(az: Float, el: Float): DpOffset {
                val d = r * ((90f - el) / 90f)
                val a = Math.toRadians(az.toDouble())
                return DpOffset(d * sin(a).toFloat(), -d * cos(a).toFloat())
            }
            Canvas(Modifier.fillMaxSize()) {
                // The horizon and the 60° and 30° elevation rings, and the N–S and E–W lines.
                listOf(1f, 2f / 3, 1f / 3).forEach { drawCircle(grid, size.width / 2 * it, style = Stroke(1.dp.toPx())) }
                drawLine(grid, Offset(center.x, 0f), Offset(center.x, size.height))
                drawLine(grid, Offset(0f, center.y), Offset(size.width, center.y))
                satellites.forEach {
                    val p = at(it.azimuthDeg, it.elevationDeg)
                    drawCircle(
                        if (it.usedInFix) used else other,
                        5.dp.toPx(),
                        center + Offset(p.x.toPx(), p.y.toPx()),
                        style = if (it.usedInFix) Fill else Stroke(2.dp.toPx()),
                    )
                }
            }
            // Letters and svids are Text, not canvas text, so they take the theme's typography and
            // are seen by accessibility; each is centred on its point, the letters just outside
            // the horizon.
            t(language, "SVJZ", "NESW").forEachIndexed { i, c ->
                val p = at(i * 90f, -10f)
                Text("$c", Modifier.align(Alignment.Center).offset(p.x, p.y), fontWeight = FontWeight.Bold)
            }
            satellites.forEach {
                val p = at(it.azimuthDeg, it.elevationDeg)
                Text("${it.svid}", Modifier.align(Alignment.Center).offset(p.x + 14.dp, p.y), fontSize = 11.sp)
            }
        }
        Text(
            if (satellites.isEmpty()) t(language, "Žádné viditelné satelity", "No satellites in view")
            else t(language, "Plné: použité ve fixu", "Filled: used in fix"),
        )
    }
}
