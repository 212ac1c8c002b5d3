/*
 * Frames the Position tab's subpages. PositionSubPage puts a fixed back-and-title header over a
 * column that scrolls on its own, and PositionValueRow lays out the label–value lines those
 * subpages stack. Leaving the subpage is only reported through onBack, and the caller decides what
 * is shown next.
 */
package cz.prideria.gnssmonitor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A subpage of the Position tab: a back button and the title, then the content, which scrolls
 * below the fixed header.
 */
@Composable
fun PositionSubPage(title: String, language: AppLanguage, onBack: () -> Unit, content: @Composable () -> Unit) {
    // The outer column fills the screen and does not scroll, so the header stays in place while
    // only the inner column moves.
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                // The icon's description goes through t like the visible texts, so accessibility
                // reads it in the chosen app language.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = t(language, "Zpět", "Back"))
            }
            Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        // verticalScroll comes before padding, so the padding scrolls with the content instead of
        // staying as a fixed margin. spacedBy(10.dp) spaces only the direct children that content
        // emits.
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) { content() }
    }
}

/** One label–value line of the Position tab and its subpages; the value sits at the right end. */
@Composable
internal fun PositionValueRow(label: String, value: String) {
    // SpaceBetween over the full width pins the label to the left edge and the value to the right.
    // PositionTest reads a value as the text that follows its label, so it relies on this
    // label-then-value order.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, fontWeight = FontWeight.SemiBold)
    }
}
