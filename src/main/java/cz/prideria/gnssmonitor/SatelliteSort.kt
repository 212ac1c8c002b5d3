package cz.prideria.gnssmonitor

/**
 * Private top-level enum, so only code in this file can use it.
 */
private enum class SatelliteSort {
    TYPE,
    SIGNAL,
}
