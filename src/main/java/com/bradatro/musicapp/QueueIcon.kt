/*
 * Draws an 18 dp queue-music icon whose tint shows the queued flag: primary when queued is true,
 * and onSurfaceVariant otherwise.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.QueueMusic
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class QueueIcon(
    private val queued: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The auto-mirrored glyph flips in right-to-left layouts, while the content description
        // stays fixed regardless of queued.
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.QueueMusic,
            contentDescription = "Cola",
            modifier = Modifier.size(18.dp),
            tint = if (queued) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
