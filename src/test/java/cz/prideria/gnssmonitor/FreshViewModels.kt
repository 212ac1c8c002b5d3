package cz.prideria.gnssmonitor

import androidx.lifecycle.ViewModelProvider
import org.junit.rules.ExternalResource

/**
 * Robolectric gives each test a new Application, but AndroidViewModelFactory keeps the first one
 * in a static, so a later test's GnssViewModel would watch an old LocationManager. Dropping it
 * before the activity starts (rule order 0) gives each test its own. On a phone there is one
 * Application per process.
 */
class FreshViewModels : ExternalResource() {
    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }
            .set(null, null)
    }
}
