package cz.prideria.gnssmonitor

/** Ways of writing a coordinate: decimal degrees, degrees-minutes-seconds, degrees and decimal minutes. */
internal enum class CoordinateFormat { DECIMAL, DMS, DDM }
