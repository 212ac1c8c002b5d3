/*
 * Describes one satellite: signal strength, sky position and use in the fix.
 */
package cz.prideria.gnssmonitor

data class SatelliteInfo(
    val svid: Int,
    val constellation: String,
    val cn0DbHz: Float,
    val elevationDeg: Float,
    val azimuthDeg: Float,
    val usedInFix: Boolean,
)
