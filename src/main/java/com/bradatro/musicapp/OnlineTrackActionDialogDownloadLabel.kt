/*
 * Lays out the download option label of the online track action dialog: a download icon, an 8 dp
 * gap, then text picked by inLibrary.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.OnlineTrackActionDialogDownloadLabel(inLibrary: Boolean) {
    // The description is null because the text beside the icon already names the option.
    Icon(Icons.Outlined.Download, contentDescription = null)
    Spacer(Modifier.width(8.dp))
    // A track already in the library gets the local-copy wording instead of the plain download
    // wording.
    Text(if (inLibrary) "Comprobar copia local" else "Solo descargar")
}
