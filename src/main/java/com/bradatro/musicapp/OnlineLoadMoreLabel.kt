/*
 * Draws the load-more button content: while loading, a small spinner and spacer precede the text,
 * and the wording switches between loading and idle.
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

@Composable
internal fun RowScope.OnlineLoadMoreLabel(onlineSearchLoading: Boolean) {
    if (onlineSearchLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = 2.dp
        )
        // The 8 dp gap separates spinner from text and is left out with it when idle.
        Spacer(Modifier.width(8.dp))
    }
    Text(
        if (onlineSearchLoading) "Cargando más resultados…"
        else "Cargar más resultados"
    )
}
