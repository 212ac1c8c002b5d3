/*
 * Collects live GNSS data from the Android LocationManager and publishes it as a single
 * GnssUiState through a StateFlow. Three listeners feed it. The GnssStatus callback supplies the
 * run state, the time to first fix and the satellite list. The location listener supplies the
 * position, and the NMEA listener supplies dilution of precision values parsed from GSA sentences.
 * Each handler replaces the state with a copy that changes only its own fields, so the others keep
 * their last values. start registers all three only after the permission and GPS provider checks
 * pass, stop removes them, and the started flag turns repeated calls into no-ops.
 */
package cz.prideria.gnssmonitor

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.GnssStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.OnNmeaMessageListener
import android.os.Build
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class GnssRepository(private val context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val _state = MutableStateFlow(GnssUiState())
    /**
     * Read-only view for callers; all writes go through _state inside this class, always as a
     * whole new copied value.
     */
    val state: StateFlow<GnssUiState> = _state.asStateFlow()

    /**
     * Set to true only after every registration in start has succeeded, and back to false by stop
     * or by a failed start.
     */
    private var started = false

    private val locationListener = LocationListener { location -> updateLocation(location) }

    private val nmeaListener = OnNmeaMessageListener { message, _ -> parseNmeaDop(message) }

    private val gnssCallback = object : GnssStatus.Callback() {
        override fun onStarted() {
            _state.value = _state.value.copy(gnssRunning = true, error = null)
        }

        override fun onStopped() {
            _state.value = _state.value.copy(gnssRunning = false)
        }

        override fun onFirstFix(ttffMillis: Int) {
            _state.value = _state.value.copy(firstFixMs = ttffMillis)
        }

        override fun onSatelliteStatusChanged(status: GnssStatus) {
            // Non-finite readings become 0. Duplicates of the same constellation name and svid
            // keep their first entry. The list is ordered with used-in-fix satellites first, then
            // by signal strength, so a used satellite at 20 dB-Hz sorts above an unused one at 45
            // dB-Hz.
            val satellites = (0 until status.satelliteCount).map { index ->
                SatelliteInfo(
                    svid = status.getSvid(index),
                    constellation = status.getConstellationType(index).constellationName(),
                    cn0DbHz = status.getCn0DbHz(index).takeIf { it.isFinite() } ?: 0f,
                    elevationDeg = status.getElevationDegrees(index).takeIf { it.isFinite() } ?: 0f,
                    azimuthDeg = status.getAzimuthDegrees(index).takeIf { it.isFinite() } ?: 0f,
                    usedInFix = status.usedInFix(index),
                )
            }.distinctBy { it.constellation to it.svid }
                .sortedWith(compareByDescending<SatelliteInfo> { it.usedInFix }.thenByDescending { it.cn0DbHz })

            // A fresh satellite report also clears any earlier error message.
            _state.value = _state.value.copy(satellites = satellites, error = null)
        }
    }

    /**
     * Only fine location is checked, so a coarse-only grant counts as missing.
     */
    fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    @SuppressLint("MissingPermission")
    fun start() {
        // Returning early when already started keeps the listeners from being registered twice.
        if (started) return
        // The checks run permission first, then the GPS provider; the first failure writes its
        // message to error and returns without registering anything.
        if (!hasPermission()) {
            _state.value = _state.value.copy(error = "Aplikace potřebuje oprávnění k přesné poloze.")
            return
        }

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            _state.value = _state.value.copy(error = "GNSS/GPS je v telefonu vypnuté.")
            return
        }

        try {
            // From API 30 the callback runs on the main executor; older versions use the overload
            // that takes a Handler, passed here as null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                locationManager.registerGnssStatusCallback(context.mainExecutor, gnssCallback)
            } else {
                locationManager.registerGnssStatusCallback(gnssCallback, null)
            }

            // Minimum interval 500 ms and minimum distance 0 m, so fixes can arrive twice a second
            // even when the device is standing still.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                500L,
                0f,
                locationListener,
            )
            locationManager.addNmeaListener(nmeaListener)
            started = true
        } catch (e: Exception) {
            started = false
            _state.value = _state.value.copy(error = e.message ?: "GNSS nelze spustit.")
        }
    }

    fun stop() {
        if (!started) return
        // Each removal is wrapped separately, so a failure in one still lets the others run.
        runCatching { locationManager.unregisterGnssStatusCallback(gnssCallback) }
        runCatching { locationManager.removeUpdates(locationListener) }
        runCatching { locationManager.removeNmeaListener(nmeaListener) }
        started = false
        // Position, satellites and DOP values are left as they were, so the last readings stay
        // visible after stopping.
        _state.value = _state.value.copy(gnssRunning = false)
    }

    private fun updateLocation(location: Location) {
        // Altitude above mean sea level is read only on API 34 and later, and only when the fix
        // carries it; otherwise it stays null.
        val mslAltitude = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && location.hasMslAltitude()) {
            location.mslAltitudeMeters
        } else {
            null
        }

        // Each optional reading becomes null when the fix lacks it. Speed is converted from m/s to
        // km/h, so 10 m/s becomes 36 km/h.
        _state.value = _state.value.copy(
            position = PositionInfo(
                latitude = location.latitude,
                longitude = location.longitude,
                ellipsoidAltitudeMeters = if (location.hasAltitude()) location.altitude else null,
                mslAltitudeMeters = mslAltitude,
                speedKmh = if (location.hasSpeed()) location.speed * 3.6f else null,
                bearingDeg = if (location.hasBearing()) location.bearing else null,
                horizontalAccuracyMeters = if (location.hasAccuracy()) location.accuracy else null,
                fixTimeMillis = location.time,
            ),
            error = null,
        )
    }

    private fun parseNmeaDop(message: String) {
        // Typical GSA sentence: $GPGSA,.. PDOP, HDOP, VDOP*checksum, or from NMEA 4.10 on
        // $GNGSA,.. PDOP, HDOP, VDOP, system id*checksum.
        if (!message.contains("GSA,")) return
        // Cutting at '*' first means the last field holds only its value and not the checksum, so
        // it can still parse.
        val body = message.substringBefore('*')
        val fields = body.split(',')
        // A GSA sentence carries 18 comma-separated fields before the checksum: talker, mode, fix
        // type, twelve satellite slots, then PDOP, HDOP and VDOP (fields 15 to 17; NMEA 4.10 adds
        // a 19th, the system id). Shorter sentences are ignored.
        if (fields.size < 18) return

        // A blank or non-numeric field gives null instead of throwing.
        val pdop = fields.getOrNull(15)?.toFloatOrNull()?.takeIf { it.isFinite() }
        val hdop = fields.getOrNull(16)?.toFloatOrNull()?.takeIf { it.isFinite() }
        val vdop = fields.getOrNull(17)?.toFloatOrNull()?.takeIf { it.isFinite() }

        // Only values present in this sentence replace the stored ones, and the rest keep their
        // previous readings. A sentence with none of the three leaves the state untouched.
        if (pdop != null || hdop != null || vdop != null) {
            _state.value = _state.value.copy(
                pdop = pdop ?: _state.value.pdop,
                hdop = hdop ?: _state.value.hdop,
                vdop = vdop ?: _state.value.vdop,
            )
        }
    }

    /**
     * Maps a GnssStatus constellation constant to its display name; any constant not listed gets
     * the fallback name.
     */
    private fun Int.constellationName(): String = when (this) {
        GnssStatus.CONSTELLATION_BEIDOU -> "BeiDou"
        GnssStatus.CONSTELLATION_GALILEO -> "Galileo"
        GnssStatus.CONSTELLATION_GLONASS -> "GLONASS"
        GnssStatus.CONSTELLATION_GPS -> "GPS"
        GnssStatus.CONSTELLATION_IRNSS -> "NavIC"
        GnssStatus.CONSTELLATION_QZSS -> "QZSS"
        GnssStatus.CONSTELLATION_SBAS -> "SBAS"
        else -> "Jiné"
    }
}
