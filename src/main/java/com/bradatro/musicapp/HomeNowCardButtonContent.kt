/*
 * Fills a button's row with an icon, a 4dp gap and a label, all picked by the active flag: an
 * equalizer icon with "Abrir" when active, or a play arrow with "Reproducir" otherwise.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.GraphicEq
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.HomeNowCardButtonContent(active: Boolean) {
    // A null description is used because the label next to the icon already names the action.
    Icon(
        if (active) Icons.Outlined.GraphicEq else Icons.Outlined.PlayArrow,
        contentDescription = null
    )
    Spacer(Modifier.width(4.dp))
    Text(
        if (active) "Abrir" else "Reproducir"
    )
}
