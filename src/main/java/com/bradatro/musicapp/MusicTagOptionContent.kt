/*
 * Draws one facet option as a single row. The row holds a leading icon, then the option label with
 * its match count beneath it, then a trailing marker. The selected flag changes only the icon tint
 * and which trailing marker appears. Nothing here handles clicks; the caller supplies the
 * interaction around this content.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicFacetOption

@Composable
internal fun MusicTagOptionContent(
    selected: Boolean,
    option: MusicFacetOption
) {
    Row(
        modifier = Modifier.padding(horizontal = 13.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative, so it has no content description; it is tinted primary when
        // selected and onSurfaceVariant otherwise.
        Icon(
            imageVector = Icons.Outlined.AutoAwesome,
            contentDescription = null,
            modifier = Modifier.size(19.dp),
            tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
        )
        // Weight 1f gives the text column the width left over after the icon and the trailing
        // marker, so a long label is cut to one ellipsized line instead of pushing the marker out.
        Column(Modifier.weight(1f)) {
            Text(
                option.label,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The plural suffix is added for any count other than one: a count of 1 gives "1
            // coincidencia", while 0 or 3 give "0 coincidencias" or "3 coincidencias".
            Text(
                "${option.count} coincidencia${if (option.count == 1) "" else "s"}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // A selected row shows an "Activo" label where an unselected row shows the arrow.
        if (selected) {
            Text("Activo", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
        } else {
            Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
