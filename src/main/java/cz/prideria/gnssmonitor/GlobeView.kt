package cz.prideria.gnssmonitor

import android.opengl.GLSurfaceView
import android.widget.FrameLayout
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import kotlin.math.sqrt

/**
 * The globe: EarthRenderer in a GLSurfaceView with the GlobeOverlayView (borders, labels, sun,
 * marker, route) on top. Both views read the renderer's yaw, pitch and zoom, so gestures change
 * only the renderer and then redraw the overlay; the GL surface renders continuously.
 */
@Composable
internal fun GlobeView(state: GnssUiState, language: AppLanguage, theme: AppTheme, from: Airport, to: Airport) {
    val context = LocalContext.current
    // Starts turned to the current position (yaw −lon, pitch lat brings it to the centre).
    val renderer = remember {
        EarthRenderer(context).apply {
            state.position.longitude?.let { yaw = -it.toFloat() }
            state.position.latitude?.let { pitch = it.toFloat() }
        }
    }
    val overlay = remember { GlobeOverlayView(context, renderer) }
    val (sunLat, sunLon) = subsolarPoint(System.currentTimeMillis())
    AndroidView(
        factory = {
            FrameLayout(it).apply {
                addView(GLSurfaceView(it).apply { setEGLContextClientVersion(2); setRenderer(renderer) })
                addView(overlay)
            }
        },
        // On the Compose side, since neither view handles touches itself.
        modifier = Modifier.fillMaxSize().pointerInput(Unit) {
            detectTransformGestures { _, pan, zoom, _ ->
                // Degrees per pixel, smaller when zoomed in so the surface roughly follows the
                // finger.
                val k = 0.1f / sqrt(renderer.zoom)
                renderer.yaw += pan.x * k
                renderer.pitch = (renderer.pitch + pan.y * k).coerceIn(-90f, 90f)
                renderer.zoom = (renderer.zoom * zoom).coerceIn(1f, overlay.maxZoom)
                overlay.invalidate()
            }
        },
        update = {
            renderer.darkMode = theme == AppTheme.DARK
            renderer.setSolarPosition(sunLat, sunLon)
            overlay.czech = language == AppLanguage.CS
            overlay.markerLat = state.position.latitude
            overlay.markerLon = state.position.longitude
            overlay.sunLat = sunLat
            overlay.sunLon = sunLon
            overlay.setRoute(from.lat, from.lon, from.code, to.lat, to.lon, to.code)
            overlay.invalidate()
        },
    )
}
