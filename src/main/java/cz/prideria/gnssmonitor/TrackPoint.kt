package cz.prideria.gnssmonitor

/** One track sample: a timestamped position with optional altitude and speed. */
internal data class TrackPoint(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double?,
    val speedKmh: Float?,
    val time: Long,
)
