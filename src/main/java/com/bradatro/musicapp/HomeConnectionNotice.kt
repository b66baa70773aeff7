/*
 * Renders a lazy-list item holding a notice that the server could not be queried. The notice is a
 * rounded, lightly tinted surface with an info icon beside a Spanish message.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.HomeConnectionNotice(state: AppUiState) {
    // The test tag lets UI tests find the notice, and the secondary color at 12% alpha gives a
    // faint tint within the 16dp rounded shape.
    Surface(
        modifier = Modifier.testTag("connection_notice"),
        color = MaterialTheme.colorScheme.secondary.copy(alpha = 0.12f),
        shape = RoundedCornerShape(16.dp)
    ) {
        // The content sits 14dp inside the surface edges, is centered vertically and keeps 12dp
        // between the icon and the text.
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The icon is decorative, so a null description leaves the message text as the only
            // thing read aloud.
            Icon(Icons.Outlined.Info, contentDescription = null, tint = MaterialTheme.colorScheme.secondary)
            Text(
                "No se pudo consultar tu servidor ahora. Composm puede seguir las islas enlazadas por su cuenta si abres el Now Playing en este dispositivo.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
