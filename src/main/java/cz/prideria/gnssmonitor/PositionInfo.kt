/*
 * Holds one position fix; every field defaults to null, so each value can be absent on its own.
 */
package cz.prideria.gnssmonitor

data class PositionInfo(
    val latitude: Double? = null,
    val longitude: Double? = null,
    val ellipsoidAltitudeMeters: Double? = null,
    val mslAltitudeMeters: Double? = null,
    val speedKmh: Float? = null,
    val bearingDeg: Float? = null,
    val horizontalAccuracyMeters: Float? = null,
    val fixTimeMillis: Long? = null,
)
