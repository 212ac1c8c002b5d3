package cz.prideria.gnssmonitor.stubs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Stand-in for the phone's GNSS receiver (a device no machine here has) and for the user's answer
 * to the permission dialog. It computes nothing: it hands what it is told through Robolectric's
 * LocationManager shadow to the listeners GnssRepository registered, then idles the main looper.
 */
object GnssReceiver {
    /** [constellation] names a GnssStatus.CONSTELLATION_ constant: GPS, GALILEO, … */
    data class Satellite(
        val constellation: String,
        val svid: Int,
        val cn0DbHz: Float,
        val elevationDeg: Float,
        val azimuthDeg: Float,
        val usedInFix: Boolean,
    )

    private val app get() = RuntimeEnvironment.getApplication()
    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))

    /**
     * Grants or denies fine location and, when [activity] has asked, answers its request the way
     * the system's dialog does: as the result of the activity it started.
     */
    fun permission(activity: Activity?, granted: Boolean) {
        val request = activity?.let { a ->
            generateSequence { shadowOf(a).nextStartedActivityForResult }.firstOrNull { it.intent.action == "android.content.pm.action.REQUEST_PERMISSIONS" }
        }
        val names = request?.intent?.getStringArrayExtra(NAMES) ?: arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        if (granted) shadowOf(app).grantPermissions(*names) else shadowOf(app).denyPermissions(*names)
        if (activity != null && request != null) {
            val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            val answer = Intent().putExtra(NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result })
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer)
        }
        idle()
    }

    fun gps(on: Boolean) = deliver { locations.setProviderEnabled(LocationManager.GPS_PROVIDER, on) }

    /** A GPS fix; null is not reported. Speed in m/s, as Location has it. */
    fun fix(
        lat: Double,
        lon: Double,
        ellipsoidAlt: Double? = null,
        mslAlt: Double? = null,
        speedMs: Float? = null,
        bearing: Float? = null,
        accuracy: Float? = null,
        time: Long = System.currentTimeMillis(),
    ) = deliver {
        // The shadow drops fixes closer than the app's 500 ms interval, and Robolectric's clock
        // stands still: a second passes before each fix, a receiver's rate.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        locations.simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat
                longitude = lon
                ellipsoidAlt?.let { altitude = it }
                mslAlt?.let { mslAltitudeMeters = it }
                speedMs?.let { speed = it }
                bearing?.let { this.bearing = it }
                accuracy?.let { this.accuracy = it }
                this.time = time
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            },
        )
    }

    /** One status holding all of [list]; the framework's builder, as Robolectric's fails on SDK 35. */
    fun satellites(list: List<Satellite>) = deliver {
        val builder = GnssStatus.Builder()
        list.forEach {
            val type = GnssStatus::class.java.getField("CONSTELLATION_" + it.constellation.uppercase().replace("NAVIC", "IRNSS")).getInt(null)
            builder.addSatellite(type, it.svid, it.cn0DbHz, it.elevationDeg, it.azimuthDeg, true, true, it.usedInFix, false, 0f, false, 0f)
        }
        locations.simulateGnssStatus(builder.build())
    }

    fun started() = deliver { locations.simulateGnssStatusStarted() }

    fun firstFix(ms: Int) = deliver { locations.simulateGnssStatusFirstFix(ms) }

    fun stopped() = deliver { locations.simulateGnssStatusStopped() }

    fun nmea(sentence: String) = deliver { locations.simulateNmeaMessage(sentence, System.currentTimeMillis()) }

    private fun deliver(action: () -> Unit) {
        action()
        idle()
    }

    private fun idle() = ShadowLooper.idleMainLooper()

    private const val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
}
