/*
 * Icon for the save-queue action that reflects the save state by showing a small spinner while
 * queueState.saving is true and a save icon otherwise.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SaveQueueIcon(private val queueState: QueueUiState) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // The spinner is 21 dp wide with a 2 dp stroke and has no content description; only the
        // save icon carries one for accessibility.
        if (queueState.saving) {
            CircularProgressIndicator(
                modifier = Modifier.size(21.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Icon(
                imageVector = Icons.Outlined.Save,
                contentDescription = "Guardar cola en una lista",
            )
        }
    }
}
