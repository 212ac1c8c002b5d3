package cz.prideria.gnssmonitor

/**
 * Holds both name variants.
 */
internal data class OverlayCountry(
    val nameCs: String,
    val nameEn: String,
    val capital: String,
    val lat: Double,
    val lon: Double,
)
