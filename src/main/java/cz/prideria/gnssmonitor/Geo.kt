package cz.prideria.gnssmonitor

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** Haversine distance on a sphere of the Earth's mean radius (6371008.8 m). */
internal fun greatCircleMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = sin(dLat / 2) * sin(dLat / 2) +
        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
    return 2 * 6371008.8 * asin(sqrt(a.coerceAtMost(1.0)))
}

/** Writes a distance given in km as km, statute miles or nautical miles; Locale.US keeps a dot. */
internal fun formatDistanceKm(km: Double, unitSystem: UnitSystem, decimals: Int): String = when (unitSystem) {
    UnitSystem.METRIC -> String.format(Locale.US, "%.${decimals}f km", km)
    UnitSystem.IMPERIAL -> String.format(Locale.US, "%.${decimals}f mi", km / 1.609344)
    UnitSystem.NAUTICAL -> String.format(Locale.US, "%.${decimals}f NM", km / 1.852)
}

/** Altitudes and accuracies: metres, or feet in both the imperial and the nautical system. */
internal fun formatLength(meters: Double, unitSystem: UnitSystem): String =
    if (unitSystem == UnitSystem.METRIC) String.format(Locale.US, "%.1f m", meters)
    else String.format(Locale.US, "%.1f ft", meters / 0.3048)

internal fun formatSpeed(kmh: Double, unitSystem: UnitSystem): String = when (unitSystem) {
    UnitSystem.METRIC -> String.format(Locale.US, "%.1f km/h", kmh)
    UnitSystem.IMPERIAL -> String.format(Locale.US, "%.1f mph", kmh / 1.609344)
    UnitSystem.NAUTICAL -> String.format(Locale.US, "%.1f kn", kmh / 1.852)
}

/**
 * Writes one coordinate as the settings previews show it (49.82000° N, 49°49′12.0″ N,
 * 49°49.200′ N). The value is rounded to the last shown digit before it is split, so 59.96″ never
 * prints as 60.0″.
 */
internal fun formatCoordinate(value: Double, isLatitude: Boolean, format: CoordinateFormat): String {
    val hemisphere = if (isLatitude) (if (value >= 0) "N" else "S") else (if (value >= 0) "E" else "W")
    val v = abs(value)
    val text = when (format) {
        CoordinateFormat.DECIMAL -> String.format(Locale.US, "%.5f°", v)
        CoordinateFormat.DMS -> {
            val tenths = Math.round(v * 36_000.0)
            String.format(Locale.US, "%d°%d′%.1f″", tenths / 36_000, tenths % 36_000 / 600, tenths % 600 / 10.0)
        }
        CoordinateFormat.DDM -> {
            val thousandths = Math.round(v * 60_000.0)
            String.format(Locale.US, "%d°%.3f′", thousandths / 60_000, thousandths % 60_000 / 1000.0)
        }
    }
    return "$text $hemisphere"
}

/** Local time of day in the device's default time zone, e.g. "HH:mm:ss". */
internal fun formatClock(millis: Long, pattern: String): String =
    SimpleDateFormat(pattern, Locale.US).format(Date(millis))
