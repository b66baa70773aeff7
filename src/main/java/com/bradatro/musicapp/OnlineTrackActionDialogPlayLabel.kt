/*
 * Lays out the play option label of the online track action dialog: a play icon, an 8 dp gap, then
 * text picked by inLibrary.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.OnlineTrackActionDialogPlayLabel(inLibrary: Boolean) {
    // The description is null because the text beside the icon already names the option.
    Icon(Icons.Outlined.PlayArrow, contentDescription = null)
    Spacer(Modifier.width(8.dp))
    // A track already in the library is labelled as playing from the library; otherwise the label
    // says it will be downloaded and played.
    Text(if (inLibrary) "Reproducir desde biblioteca" else "Descargar y reproducir")
}
