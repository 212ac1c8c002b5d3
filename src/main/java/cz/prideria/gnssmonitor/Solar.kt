package cz.prideria.gnssmonitor

import java.util.TimeZone
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin

private const val DAY_MS = 86_400_000L

/**
 * The sun's declination (degrees) and the equation of time (minutes) at an instant, from the
 * low-precision almanac formulas (about a minute of accuracy, enough for shown times and the globe).
 */
private fun solarDeclinationAndEquationOfTime(timeMillis: Long): Pair<Double, Double> {
    // Days since J2000.0, 2000-01-01 12:00 UTC.
    val n = timeMillis / DAY_MS.toDouble() - 10_957.5
    val meanLongitude = 280.460 + 0.9856474 * n
    val g = Math.toRadians(357.528 + 0.9856003 * n)
    val lambda = Math.toRadians(meanLongitude + 1.915 * sin(g) + 0.020 * sin(2 * g))
    val epsilon = Math.toRadians(23.439 - 0.0000004 * n)
    val declination = Math.toDegrees(asin(sin(epsilon) * sin(lambda)))
    val rightAscension = Math.toDegrees(atan2(cos(epsilon) * sin(lambda), cos(lambda)))
    // The mean longitude grows without bound, so the difference is brought to -180..180° first.
    return declination to 4 * (((meanLongitude - rightAscension) % 360 + 540) % 360 - 180)
}

/**
 * Latitude and longitude where the sun stands overhead: the latitude is the declination, and the
 * longitude is where apparent solar time is noon.
 */
internal fun subsolarPoint(timeMillis: Long): Pair<Double, Double> {
    val (declination, equationOfTime) = solarDeclinationAndEquationOfTime(timeMillis)
    val utcMinutes = timeMillis.mod(DAY_MS) / 60_000.0
    val longitude = (720 - utcMinutes - equationOfTime) / 4
    return declination to ((longitude + 540) % 360 - 180)
}

/**
 * Sunrise and sunset ("HH:mm", default time zone) on the local date of [timeMillis], from the
 * standard sunrise equation with the sun's centre 0.833° below the horizon (refraction and its
 * radius). Both are null when the sun stays up or down all day.
 */
internal fun sunTimes(latitude: Double, longitude: Double, timeMillis: Long): SunTimes {
    // UTC midnight of the local date, so the times belong to the day the user sees.
    val midnight = (timeMillis + TimeZone.getDefault().getOffset(timeMillis)).floorDiv(DAY_MS) * DAY_MS
    val (declination, equationOfTime) = solarDeclinationAndEquationOfTime(midnight + ((720 - 4 * longitude) * 60_000).roundToLong())
    val noonMinutes = 720 - 4 * longitude - equationOfTime
    val phi = Math.toRadians(latitude)
    val delta = Math.toRadians(declination)
    val cosHourAngle = (sin(Math.toRadians(-0.833)) - sin(phi) * sin(delta)) / (cos(phi) * cos(delta))
    if (cosHourAngle !in -1.0..1.0) return SunTimes(null, null)
    val halfDayMinutes = 4 * Math.toDegrees(acos(cosHourAngle))
    fun clock(minutes: Double) = formatClock(midnight + (minutes * 60_000).roundToLong(), "HH:mm")
    return SunTimes(clock(noonMinutes - halfDayMinutes), clock(noonMinutes + halfDayMinutes))
}
