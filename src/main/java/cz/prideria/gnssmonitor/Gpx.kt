package cz.prideria.gnssmonitor

import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Writes the track as one GPX 1.1 trk with one trkseg. Locale.US keeps the decimal dot, and times
 * are UTC with a "Z", as GPX requires; ele is left out when the fix had no altitude.
 */
internal fun writeGpx(points: List<TrackPoint>, out: OutputStream) {
    val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val gpx = buildString {
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        append("<gpx version=\"1.1\" creator=\"GNSS Monitor\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n")
        append("<trk><name>GNSS Monitor</name><trkseg>\n")
        for (p in points) {
            append(String.format(Locale.US, "<trkpt lat=\"%.7f\" lon=\"%.7f\">", p.latitude, p.longitude))
            p.altitude?.let { append(String.format(Locale.US, "<ele>%.1f</ele>", it)) }
            append("<time>${utc.format(Date(p.time))}</time></trkpt>\n")
        }
        append("</trkseg></trk>\n</gpx>\n")
    }
    out.write(gpx.toByteArray(Charsets.UTF_8))
}
