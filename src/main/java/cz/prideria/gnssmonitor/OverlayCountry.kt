package cz.prideria.gnssmonitor

/**
 * Top-level private, so visible only within this file; holds both name variants.
 */
private data class OverlayCountry(
    val nameCs: String,
    val nameEn: String,
    val capital: String,
    val lat: Double,
    val lon: Double,
)
