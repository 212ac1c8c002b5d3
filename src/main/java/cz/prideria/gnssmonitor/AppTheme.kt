package cz.prideria.gnssmonitor

/** Colour themes of the app. */
internal enum class AppTheme { LIGHT, DARK }
