package cz.prideria.gnssmonitor

/**
 * Internal top-level enum, shared by the files of this module.
 */
internal enum class PositionDetail {
    MAIN,
    SATELLITES,
    DIAGNOSTICS,
}
