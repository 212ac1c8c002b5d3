package cz.prideria.gnssmonitor.stubs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipe
import cz.prideria.gnssmonitor.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Instant
import kotlin.system.exitProcess

/**
 * The start: Robolectric stands in for Android, which launches MainActivity; a plain-text feed (one
 * step a line, `#` comments) stands in for the user and the phone: GNSS input goes through
 * [GnssReceiver], taps, drags and pinches through Compose's test input, the document picker's
 * answer through the activity shadow.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone-sized window; Robolectric's default is 320×470 dp.
@Config(qualifiers = "w400dp-h800dp")
class FeedRunner {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun play() {
        File(System.getProperty("feed")).readLines().map { it.trim() }.filter { it.isNotEmpty() && it[0] != '#' }.forEach {
            println("> $it")
            step(it.substringBefore(' '), it.substringAfter(' ', ""))
            rule.waitForIdle()
        }
    }

    private fun step(name: String, rest: String) {
        val words = rest.split(Regex("\\s+")).filter { it.isNotEmpty() }
        when (name) {
            "permission" -> GnssReceiver.permission(rule.activity, rest == "granted")
            "gps" -> GnssReceiver.gps(rest == "on")
            "fix" -> {
                // LAT LON key=value…; time is epoch ms, ISO-8601 or +SECONDS from the phone's clock.
                val kv = words.drop(2).associate { it.substringBefore('=') to it.substringAfter('=') }
                GnssReceiver.fix(
                    words[0].toDouble(), words[1].toDouble(), kv["alt"]?.toDouble(), kv["msl"]?.toDouble(),
                    kv["speed"]?.toFloat(), kv["bearing"]?.toFloat(), kv["acc"]?.toFloat(),
                    kv["time"]?.let { if (it[0] == '+') now() + it.toLong() * 1000 else it.toLongOrNull() ?: Instant.parse(it).toEpochMilli() } ?: now(),
                )
            }
            // Satellites separated by commas, each: CONSTELLATION SVID CN0 ELEVATION AZIMUTH used|-
            "satellites" -> GnssReceiver.satellites(
                rest.split(',').map { it.trim().split(Regex("\\s+")) }.map {
                    GnssReceiver.Satellite(it[0], it[1].toInt(), it[2].toFloat(), it[3].toFloat(), it[4].toFloat(), it[5] == "used")
                },
            )
            "started" -> GnssReceiver.started()
            "firstfix" -> GnssReceiver.firstFix(rest.toInt())
            "stopped" -> GnssReceiver.stopped()
            "nmea" -> GnssReceiver.nmea(rest)
            "tap" -> tap(rest)
            "drag" -> root { swipe(center, center + Offset(words[0].toFloat(), words[1].toFloat()), 400) }
            "pinch" -> root {
                val d = Offset(100f, 0f)
                pinch(center - d, center - d * rest.toFloat(), center + d, center + d * rest.toFloat(), 400)
            }
            "document" -> shadowOf(rule.activity).run {
                val request = generateSequence { nextStartedActivityForResult }.firstOrNull { it.intent.action == Intent.ACTION_CREATE_DOCUMENT }
                receiveResult(request?.intent ?: error("document: the app asked for none"), Activity.RESULT_OK, Intent().setData(Uri.fromFile(file(rest))))
            }
            "restart" -> rule.activityRule.scenario.recreate()
            "screen" -> screen(rest)
            else -> error("Unknown feed step \"$name\": see README.md for the steps")
        }
    }

    /** Clicks the first control showing exactly [text], else the first one whose text contains it. */
    private fun tap(text: String) {
        val node = listOf(false, true).map { rule.onAllNodes(hasText(text, it) or hasContentDescription(text, it)) }
            .firstOrNull { it.fetchSemanticsNodes().isNotEmpty() }?.get(0) ?: error("tap: nothing on screen shows \"$text\"")
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    // Touches go to the screen's centre, so whatever is drawn there (the globe) receives them.
    private fun root(gesture: TouchInjectionScope.() -> Unit) {
        rule.onAllNodes(isRoot())[0].performTouchInput(gesture)
    }

    /** Prints the texts on screen, a control's joined by `|`, `*` marking selected ones; saves a PNG of the window. */
    private fun screen(png: String) {
        rule.onAllNodes(SemanticsMatcher("any") { true }).fetchSemanticsNodes().forEach { node ->
            val c = node.config
            val texts = c.getOrNull(SemanticsProperties.ContentDescription).orEmpty() + c.getOrNull(SemanticsProperties.Text).orEmpty()
            val selected = c.getOrNull(SemanticsProperties.Selected) == true || c.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.On
            if (texts.isNotEmpty()) println((if (selected) "  * " else "    ") + texts.joinToString(" | "))
        }
        if (png.isEmpty()) return
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file(png).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("    (saved $png)")
    }

    companion object {
        /** `FeedRunner FEED`: plays the feed file; exits non-zero when a step fails. */
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("feed", args.single())
            val result = JUnitCore.runClasses(FeedRunner::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }

        private fun now() = System.currentTimeMillis()

        private fun file(path: String) = File(path).absoluteFile.apply { parentFile?.mkdirs() }
    }
}
