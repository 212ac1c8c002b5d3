/*
 * Draws a flat overlay on top of a globe drawn by EarthRenderer. The overlay shows country
 * borders, sun and antisolar dots, a great-circle route with endpoint marks, zoom-dependent
 * country and capital labels, and a current-position marker. Every geographic point goes through
 * project, which reads the renderer's yaw, pitch and camera distance during each onDraw. The
 * overlay therefore matches the camera only as of its last draw. Border and country data are read
 * from JSON assets once, at construction. The route polyline is precomputed in setRoute, while the
 * public marker, sun and language fields are read directly in onDraw.
 */
package cz.prideria.gnssmonitor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import org.json.JSONArray
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

internal class GlobeOverlayView(
    context: Context,
    private val renderer: EarthRenderer
) : View(context) {
    /**
     * Each inner list is one polyline of (lat, lon) pairs; it becomes empty if the asset cannot be
     * read or parsed.
     */
    private val borders: List<List<Pair<Double, Double>>> = loadBorders(context)
    private val countries: List<OverlayCountry> = loadCountries(context)
    private var route: List<Pair<Double, Double>> = emptyList()
    private var fromLat: Double? = null
    private var fromLon: Double? = null
    private var fromCode: String? = null
    private var toLat: Double? = null
    private var toLon: Double? = null
    private var toCode: String? = null
    /**
     * Selects the Czech country name when true and the English name otherwise, in drawLabels.
     */
    var czech: Boolean = true
    var markerLat: Double? = null
    var markerLon: Double? = null
    /**
     * Subsolar point in degrees; drawSolarOverlay skips drawing while either value is null, NaN or
     * infinite.
     */
    var sunLat: Double? = null
    var sunLon: Double? = null
    var maxZoom: Float = 100f

    /**
     * Endpoint codes are stored even when coordinates are missing, but they are only drawn through
     * drawRoute, which needs a non-empty route.
     */
    fun setRoute(
        fLat: Double?,
        fLon: Double?,
        fCode: String?,
        tLat: Double?,
        tLon: Double?,
        tCode: String?
    ) {
        fromLat = fLat
        fromLon = fLon
        fromCode = fCode
        toLat = tLat
        toLon = tLon
        toCode = tCode
        // A route is built only when all four coordinates are present; 96 steps yield 97 points.
        route = if (fLat != null && fLon != null && tLat != null && tLon != null) {
            greatCircle(fLat, fLon, tLat, tLon, 96)
        } else {
            emptyList()
        }
    }

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(190, 55, 65, 75)
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density * 1.35f
    }

    private val countryPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(25, 35, 45)
        textAlign = Paint.Align.CENTER
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }

    private val capitalPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(70, 75, 82)
        textAlign = Paint.Align.CENTER
    }

    private val routePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(245, 158, 11)
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density * 3.2f
        strokeCap = Paint.Cap.ROUND
    }
    private val sunPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(255, 183, 0)
        style = Paint.Style.FILL
    }
    private val nightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(38, 59, 91)
        style = Paint.Style.FILL
    }

    /**
     * Draw order sets stacking: borders at the bottom, then sun and night dots, route, labels, and
     * the current marker on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width <= 0 || height <= 0) return
        drawBorders(canvas)
        drawSolarOverlay(canvas)
        drawRoute(canvas)
        drawLabels(canvas)
        drawCurrentMarker(canvas)
    }

    // Projects a point on the sphere to screen coordinates using the renderer's yaw, pitch and camera distance.
    private fun project(lat: Double, lon: Double, radius: Float = 1.005f): ProjectedPoint {
        // Unit-sphere position with lat 0, lon 0 on +z, facing the camera before rotation; radius
        // slightly above 1 lifts overlay items off the surface.
        val phi = Math.toRadians(lat)
        val lambda = Math.toRadians(lon)
        val x0 = cos(phi) * sin(lambda) * radius
        val y0 = radius * sin(phi)
        val zBase = cos(phi) * cos(lambda) * radius

        // Yaw rotates about the vertical axis, then pitch about the horizontal axis; swapping the
        // two rotations would change where points land.
        val yaw = Math.toRadians(renderer.yaw.toDouble())
        val cosYaw = cos(yaw)
        val sinYaw = sin(yaw)
        val x1 = cosYaw * x0 + sinYaw * zBase
        val z1 = -sinYaw * x0 + cosYaw * zBase

        val pitch = Math.toRadians(renderer.pitch.toDouble())
        val cosPitch = cos(pitch)
        val sinPitch = sin(pitch)
        val y1 = cosPitch * y0 - sinPitch * z1
        val z2 = sinPitch * y0 + cosPitch * z1

        val distance = renderer.cameraDistance()
        // Clamped so that a point at or behind the camera plane cannot divide by zero or flip
        // sign.
        val denominator = (distance - z2).coerceAtLeast(0.05)
        val fovRadians = Math.toRadians(21.0)
        // The tangent of 21 degrees is the projection scale; horizontal NDC is also divided by
        // aspect so circles stay round on non-square views.
        val tanHalf = tan(fovRadians)
        val aspect = width.toDouble() / height.coerceAtLeast(1)
        val ndcX = (x1 / denominator) / (tanHalf * aspect)
        val ndcY = (y1 / denominator) / tanHalf
        val screenX = ((ndcX + 1.0) * 0.5 * width).toFloat()
        // NDC y points up but screen y points down, so y is flipped; a point with x1 = y1 = 0
        // lands at (width/2, height/2).
        val screenY = ((1.0 - ndcY) * 0.5 * height).toFloat()
        // Points count as visible only when rotated z exceeds 0.015, which hides the far
        // hemisphere and a thin band at the limb.
        return ProjectedPoint(screenX, screenY, front = z2 > 0.015, z = z2)
    }

    private fun drawBorders(canvas: Canvas) {
        for (line in borders) {
            var previous: ProjectedPoint? = null
            for ((lat, lon) in line) {
                val point = project(lat, lon)
                val p = previous
                if (p != null && p.front && point.front) {
                    // Skips segments whose endpoints jump more than 45% of the view; such long
                    // lines would otherwise streak across the globe.
                    if (abs(point.x - p.x) < width * 0.45f && abs(point.y - p.y) < height * 0.45f) {
                        canvas.drawLine(p.x, p.y, point.x, point.y, borderPaint)
                    }
                }
                previous = point
            }
        }
    }

    private fun drawLabels(canvas: Canvas) {
        val zoom = renderer.zoom
        val density = resources.displayMetrics.density
        // Zoom is capped at 24 for sizing; at zoom 24 country text is (10 + 5.76) × density px,
        // and at zoom 0 it is 10 × density.
        val countrySize = (10f + min(zoom, 24f) * 0.24f) * density
        val capitalSize = (8.5f + min(zoom, 24f) * 0.20f) * density
        countryPaint.textSize = countrySize
        capitalPaint.textSize = capitalSize
        // Detail appears in stages: capital dot from zoom 4, country name from 8, capital name
        // from 20.
        val showCapitalPoint = zoom >= 4f
        val showCountryName = zoom >= 8f
        val showCapitalName = zoom >= 20f
        for (country in countries) {
            val point = project(country.lat, country.lon, radius = 1.012f)
            // Labels are culled when behind the globe or more than 80 px horizontally or 60 px
            // vertically outside the view.
            if (!point.front || point.x < -80f || point.x > width + 80f || point.y < -60f || point.y > height + 60f) continue
            if (showCapitalPoint) {
                canvas.drawCircle(point.x, point.y + 1f * density, 2.2f * density, capitalPaint)
            }
            if (showCountryName) {
                val label = if (czech) country.nameCs else country.nameEn
                canvas.drawText(label, point.x, point.y - 8f * density, countryPaint)
            }
            if (showCapitalName) {
                canvas.drawText(country.capital, point.x, point.y + 13f * density, capitalPaint)
            }
        }
    }

    private fun drawSolarOverlay(canvas: Canvas) {
        val sLat = sunLat ?: return
        val sLon = sunLon ?: return
        if (sLat.isNaN() || sLat.isInfinite() || sLon.isNaN() || sLon.isInfinite()) return
        val density = resources.displayMetrics.density
        val sunPoint = project(sLat, sLon, radius = 1.024f)
        if (sunPoint.front) {
            val halo = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.argb(80, 255, 193, 7)
                style = Paint.Style.FILL
            }
            canvas.drawCircle(sunPoint.x, sunPoint.y, 9.5f * density, halo)
            canvas.drawCircle(sunPoint.x, sunPoint.y, 5.2f * density, sunPaint)
        }
        // Antipode: latitude is negated and longitude shifted by 180; adding 540 keeps the modulo
        // operand positive. For example, sLon = 30 gives (750 % 360) − 180 = −150, and sLon = −170
        // gives 10.
        val antiLat = -sLat
        val antiLon = ((sLon + 180.0 + 540.0) % 360.0) - 180.0
        val antiPoint = project(antiLat, antiLon, radius = 1.021f)
        if (antiPoint.front) {
            canvas.drawCircle(antiPoint.x, antiPoint.y, 4.2f * density, nightPaint)
        }
    }

    private fun drawCurrentMarker(canvas: Canvas) {
        val mLat = markerLat ?: return
        val mLon = markerLon ?: return
        if (mLat.isNaN() || mLat.isInfinite() || mLon.isNaN() || mLon.isInfinite()) return
        val point = project(mLat, mLon, radius = 1.018f)
        if (!point.front) return
        val density = resources.displayMetrics.density
        val halo = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(235, 55, 50) }
        canvas.drawCircle(point.x, point.y, 8.5f * density, halo)
        canvas.drawCircle(point.x, point.y, 5.2f * density, dot)
    }

    private fun drawRoute(canvas: Canvas) {
        if (route.isEmpty()) return
        var previous: ProjectedPoint? = null
        for ((lat, lon) in route) {
            val point = project(lat, lon, radius = 1.018f)
            val p = previous
            if (p != null && p.front && point.front) {
                // Unlike borders, only horizontal jumps are filtered here.
                if (abs(point.x - p.x) < width * 0.45f) {
                    canvas.drawLine(p.x, p.y, point.x, point.y, routePaint)
                }
            }
            previous = point
        }
        // Reached only when the route is non-empty, so airport marks appear only after setRoute
        // received all four coordinates.
        drawAirport(canvas, fromLat, fromLon, fromCode, Color.rgb(0, 166, 125))
        drawAirport(canvas, toLat, toLon, toCode, Color.rgb(216, 67, 67))
    }

    /**
     * Draws a white ring with a colored core, plus the code above it when the code is non-blank;
     * nothing is drawn on the far side of the globe.
     */
    private fun drawAirport(canvas: Canvas, lat: Double?, lon: Double?, code: String?, color: Int) {
        if (lat == null || lon == null) return
        val point = project(lat, lon, radius = 1.022f)
        if (!point.front) return
        val density = resources.displayMetrics.density
        val white = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.WHITE }
        val mark = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        canvas.drawCircle(point.x, point.y, 7.5f * density, white)
        canvas.drawCircle(point.x, point.y, 4.5f * density, mark)
        if (!code.isNullOrBlank()) {
            val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = Color.rgb(25, 35, 45)
                textAlign = Paint.Align.CENTER
                textSize = 10f * density
                typeface = Typeface.DEFAULT_BOLD
            }
            canvas.drawText(code, point.x, point.y - 10f * density, text)
        }
    }

    /**
     * Screen position plus the visibility flag from project; z is the rotated depth before
     * perspective.
     */
    private data class ProjectedPoint(
        val x: Float,
        val y: Float,
        val front: Boolean,
        val z: Double
    )

    companion object {
        /**
         * Expects an array of polylines, each an array of [lat, lon] arrays; the first element is
         * taken as latitude. Any exception, such as a missing asset or a malformed entry, discards
         * all borders.
         */
        private fun loadBorders(context: Context): List<List<Pair<Double, Double>>> {
            return runCatching {
                val json = context.assets.open("country_borders.json").bufferedReader().use { it.readText() }
                val root = JSONArray(json)
                List(root.length()) { i ->
                    val line = root.getJSONArray(i)
                    List(line.length()) { j ->
                        val point = line.getJSONArray(j)
                        point.getDouble(0) to point.getDouble(1)
                    }
                }
            }.getOrDefault(emptyList())
        }

        /**
         * Each object needs name_cs, name_en, capital, lat and lon; one bad entry makes the whole
         * list empty.
         */
        private fun loadCountries(context: Context): List<OverlayCountry> {
            return runCatching {
                val json = context.assets.open("countries_meta.json").bufferedReader().use { it.readText() }
                val root = JSONArray(json)
                List(root.length()) { i ->
                    val o = root.getJSONObject(i)
                    OverlayCountry(
                        o.getString("name_cs"),
                        o.getString("name_en"),
                        o.getString("capital"),
                        o.getDouble("lat"),
                        o.getDouble("lon")
                    )
                }
            }.getOrDefault(emptyList())
        }

        /**
         * Uses an axis order different from project: z is the polar axis here. It is only used
         * inside greatCircle, which converts back with the same convention.
         */
        private fun greatCircleVec(lat: Double, lon: Double): DoubleArray {
            val phi = Math.toRadians(lat)
            val lam = Math.toRadians(lon)
            return doubleArrayOf(cos(phi) * cos(lam), cos(phi) * sin(lam), sin(phi))
        }

        // Spherical linear interpolation between two points, returning steps + 1 lat/lon pairs.
        private fun greatCircle(
            lat1: Double,
            lon1: Double,
            lat2: Double,
            lon2: Double,
            steps: Int
        ): List<Pair<Double, Double>> {
            val a = greatCircleVec(lat1, lon1)
            val b = greatCircleVec(lat2, lon2)
            // Clamped because rounding can push the dot product of unit vectors slightly past ±1,
            // where acos returns NaN.
            val dot = (a[0] * b[0] + a[1] * b[1] + a[2] * b[2]).coerceIn(-1.0, 1.0)
            val theta = acos(dot)
            // Coincident endpoints would divide by sin(0), so a two-point list is returned
            // instead.
            if (theta < 1e-8) return listOf(lat1 to lon1, lat2 to lon2)
            val sinTheta = sin(theta)
            return (0..steps).map { i ->
                val t = i.toDouble() / steps
                val wa = sin((1.0 - t) * theta) / sinTheta
                val wb = sin(t * theta) / sinTheta
                val x = a[0] * wa + b[0] * wb
                val y = a[1] * wa + b[1] * wb
                val z = a[2] * wa + b[2] * wb
                // Example from (0, 0) to (0, 90): theta = π/2 and, at t = 0.5, wa = wb ≈ 0.7071.
                // This gives x = y ≈ 0.7071 and z = 0, so lat 0 and lon 45.
                Math.toDegrees(atan2(z, sqrt(x * x + y * y))) to Math.toDegrees(atan2(y, x))
            }
        }
    }
}
