/*
 * Hosts the Compose screen built by GnssMonitorApp and ties the view model's GNSS updates to the
 * activity being visible: they start in onStart and stop in onStop.
 */
package cz.prideria.gnssmonitor

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels

class MainActivity : ComponentActivity() {
    private val viewModel: GnssViewModel by viewModels()

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            GnssMonitorApp(viewModel)
        }
    }

    @SuppressLint("MissingPermission")
    override fun onStart() {
        super.onStart()
        // When permission is missing, the start is skipped and the next onStart checks again.
        if (viewModel.hasPermission()) {
            viewModel.start()
        }
    }

    override fun onStop() {
        viewModel.stop()
        super.onStop()
    }
}
