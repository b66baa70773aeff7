/*
 * Lays out a download icon, an 8 dp gap and a Spanish caption in a row. The caption shows either
 * the running download count or the selection size.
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

import com.bradatro.musicapp.data.MusicInternetItem

@Composable
internal fun RowScope.DownloadButtonLabel(activeCount: Int, selectedItems: List<MusicInternetItem>) {
    Icon(imageVector = Icons.Outlined.Download, contentDescription = null)
    Spacer(Modifier.width(8.dp))
    // Running downloads take priority over the selection. With activeCount 2 the caption is "2
    // descargas en curso". With activeCount 0 and three items selected it is "Descargar 3 pistas".
    // An empty selection also falls to the plural branch.
    Text(
        text = if (activeCount > 0) {
            "$activeCount descargas en curso"
        } else if (selectedItems.size == 1) {
            "Descargar pista"
        } else {
            "Descargar ${selectedItems.size} pistas"
        }
    )
}
