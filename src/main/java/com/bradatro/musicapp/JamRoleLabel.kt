/*
 * Small padded label that reads the jam role from the queue state each time it composes.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class JamRoleLabel(private val queueState: QueueUiState) : @Composable () -> Unit {
    @Composable override fun invoke() {
        Text(
            text = if (queueState.isJamMaster) "Master" else "Control remoto",
            modifier = Modifier.padding(horizontal = 7.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
