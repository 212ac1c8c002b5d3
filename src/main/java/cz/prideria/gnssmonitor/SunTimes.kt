/*
 * Holds sunrise and sunset as display strings, either of which may be null.
 */
package cz.prideria.gnssmonitor

internal data class SunTimes(
    val sunrise: String?,
    val sunset: String?,
)
