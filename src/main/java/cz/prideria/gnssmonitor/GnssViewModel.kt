package cz.prideria.gnssmonitor

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Wraps one repository for the UI and forwards start, stop and permission checks. stateIn with
 * Eagerly collects for the whole viewModelScope, starting from an empty GnssUiState.
 */
class GnssViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = GnssRepository(application.applicationContext)

    val state: StateFlow<GnssUiState> = repository.state
        .stateIn(viewModelScope, SharingStarted.Eagerly, GnssUiState())

    fun start() = repository.start()
    fun stop() = repository.stop()
    fun hasPermission(): Boolean = repository.hasPermission()

    /**
     * Stopping here removes the location and GNSS listeners once the ViewModel is discarded.
     */
    override fun onCleared() {
        repository.stop()
        super.onCleared()
    }
}
