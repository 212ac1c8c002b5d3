package cz.prideria.gnssmonitor

/**
 * Internal top-level enum, shared by the files of this module.
 */
internal enum class SkyMode {
    SKY,
    GLOBE,
    DISTANCE,
}
