/*
 * Renders the content of the mix button from AppUiState. While djGenerating is true it shows a
 * small spinner and the in-progress text. Otherwise it shows a bolt icon and the idle text. A
 * fixed spacer keeps the indicator and the label apart in both states.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class DjAiButtonLabel(
    private val state: AppUiState
) {
    /**
     * The rowScope argument is never used. The three children are emitted into whatever Row calls
     * this.
     */
    @Composable
    operator fun invoke(
        rowScope: RowScope
    ) {
        if (state.djGenerating) {
            // A 20.dp size with a 2.dp stroke keeps the spinner close to the size of the icon it
            // replaces.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp
            )
        } else {
            // No content description is given because the Text beside it already labels the
            // button.
            Icon(
                imageVector = Icons.Outlined.Bolt,
                contentDescription = null
            )
        }
        Spacer(modifier = Modifier.width(7.dp))
        Text(
            text = if (state.djGenerating) {
                "Creando mix"
            } else {
                "Crear mix"
            }
        )
    }
}
