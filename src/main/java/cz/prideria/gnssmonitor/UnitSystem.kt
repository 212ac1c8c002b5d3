package cz.prideria.gnssmonitor

/** Supported unit systems. */
internal enum class UnitSystem { METRIC, IMPERIAL, NAUTICAL }
