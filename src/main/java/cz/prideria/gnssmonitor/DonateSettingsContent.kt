/*
 * Builds the about-and-donate section of a settings screen as an extension on ColumnScope, so its
 * children stack vertically inside whatever Column calls it. A header row shows the app icon, the
 * app name and a version pill. Below it come a description, a support heading with its paragraph,
 * and a full-width button. Every user-visible sentence except the app name and version is passed
 * to t in both a Czech and an English form, together with language. The button is the only
 * interactive element; it calls the local openDonateLink, which starts an ACTION_VIEW activity
 * through the supplied context.
 */
package cz.prideria.gnssmonitor

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.DonateSettingsContent(
    language: AppLanguage,
    context: Context
) {
    // Opening the link may fail (e.g. no browser installed); the failure is ignored.
    fun openDonateLink() {
        // The intent is built anew on each click, so nothing is held between presses.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/donate?hosted_button_id=YOUR_BUTTON_ID"))
        runCatching { context.startActivity(intent) }
    }

    // SpaceBetween pushes the icon-and-title group to the start and the version pill to the end,
    // with both centred vertically.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // A null contentDescription makes accessibility services treat the icon as decorative;
            // the name text beside it carries the meaning.
            Image(
                painter = painterResource(R.drawable.app_icon),
                contentDescription = null,
                modifier = Modifier.size(46.dp)
            )
            Spacer(Modifier.width(10.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("GNSS Monitor", fontWeight = FontWeight.SemiBold)
                Text(
                    t(language, "Verze aplikace", "App version"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp
                )
            }
        }
        // RoundedCornerShape(50) is a percentage, so each corner gets half the height and the pill
        // keeps fully round ends at any text width.
        Surface(
            shape = RoundedCornerShape(50),
            color = MaterialTheme.colorScheme.primaryContainer
        ) {
            // VERSION_NAME comes from the generated BuildConfig, so the pill always shows the
            // version string of the build that is running.
            Text(
                BuildConfig.VERSION_NAME,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onPrimaryContainer
            )
        }
    }

    Spacer(Modifier.height(12.dp))
    // The body paragraphs share 12sp text, a 17sp line height and the onSurfaceVariant colour,
    // which sets them apart from the bolder headings.
    Text(
        t(
            language,
            "Aplikace vznikla s cílem zobrazit polohu a základní GNSS údaje i tam, kde není k dispozici internetové připojení – typicky v letadle, vlaku, na lodi nebo mimo pokrytí mobilní sítí.",
            "The app was created to provide position and essential GNSS information even when no internet connection is available – typically on an aircraft, train, boat, or outside mobile coverage."
        ),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp,
        lineHeight = 17.sp
    )

    Spacer(Modifier.height(14.dp))
    Text(
        t(language, "Podpořte vývoj", "Support development"),
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
    Spacer(Modifier.height(5.dp))
    Text(
        t(
            language,
            "Pokud je pro vás GNSS Monitor užitečný, můžete dobrovolným příspěvkem podpořit jeho další vývoj, rozšiřování databází a údržbu aplikace.",
            "If GNSS Monitor is useful to you, you can support further development, database expansion and app maintenance with a voluntary contribution."
        ),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp,
        lineHeight = 17.sp
    )

    Spacer(Modifier.height(10.dp))
    // Each tap calls openDonateLink through a function reference, so every press builds and starts
    // a new intent.
    Button(
        onClick = ::openDonateLink,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(0xFF003087),
            contentColor = Color.White
        )
    ) {
        Text(t(language, "Přispět přes PayPal", "Donate via PayPal"), fontWeight = FontWeight.SemiBold)
    }

}
