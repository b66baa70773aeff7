/*
 * Supplies the close icon of the link download dialog, whose accessibility description depends on
 * how many downloads are active.
 */
package com.bradatro.musicapp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class InternetLinkDownloadDialogCloseIcon(
    private val activeCount: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Any count above zero selects the hiding wording; zero or a negative count gives the
        // plain close wording.
        Icon(
            imageVector = Icons.Outlined.Close,
            contentDescription = if (activeCount > 0) "Ocultar; la descarga continúa en segundo plano" else "Cerrar",
        )
    }
}
