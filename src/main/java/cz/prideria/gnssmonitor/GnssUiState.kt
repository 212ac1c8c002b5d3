/*
 * Immutable snapshot of everything the screen shows, with the visible and used counts derived from
 * the satellite list instead of stored.
 */
package cz.prideria.gnssmonitor

data class GnssUiState(
    val satellites: List<SatelliteInfo> = emptyList(),
    val position: PositionInfo = PositionInfo(),
    val gnssRunning: Boolean = false,
    val firstFixMs: Int? = null,
    val pdop: Float? = null,
    val hdop: Float? = null,
    val vdop: Float? = null,
    val error: String? = null,
) {
    val visibleCount: Int get() = satellites.size
    val usedCount: Int get() = satellites.count { it.usedInFix }
}
