/*
 * Builds the row content of the link-analysis button from one loading flag. While loading, a small
 * spinner and a gap are placed before the busy label; otherwise only the idle label is shown.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class InternetLinkDownloadDialogButtonContent(
    private val loading: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        scope: RowScope,
    ) {
        // The spinner (18 dp) and the 8 dp spacer appear only while loading. The row scope is
        // accepted but never used.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            Spacer(modifier = Modifier.width(8.dp))
        }
        // The label reads the same flag as the spinner, so the spinner and the text always switch
        // together.
        Text(if (loading) "Analizando…" else "Analizar enlace")
    }
}
