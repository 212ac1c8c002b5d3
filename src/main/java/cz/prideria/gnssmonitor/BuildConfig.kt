package cz.prideria.gnssmonitor

/** Build constants; VERSION_NAME is the manifest's android:versionName. */
object BuildConfig {
    const val VERSION_NAME = "1.0"
}
