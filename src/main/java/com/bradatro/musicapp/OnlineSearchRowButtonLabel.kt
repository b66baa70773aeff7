/*
 * Labels the download button in an online search row, with text that depends only on the
 * downloading flag.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.OnlineSearchRowButtonLabel(downloading: Boolean) {
    Text(if (downloading) "Descargando..." else "Descargar")
}
