/*
 * Fills a button's row with a small spinner while deciding is true, and otherwise with a
 * download-here label.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.DecidingButtonContent(deciding: Boolean) {
    // Only one child is emitted in either state, so the spinner and label never appear together.
    if (deciding) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp
        )
    } else {
        Text("Descargar aquí")
    }
}
