/*
 * Fills a row, such as a button's content, with a speaker icon, a 6 dp gap and a text label. The
 * muted flag picks both the crossed-out icon and the matching wording.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.automirrored.outlined.VolumeOff
import androidx.compose.material.icons.automirrored.outlined.VolumeUp
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class MutedIconLabel(
    private val muted: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The icon is decorative (null description), so the text beside it carries the meaning for
        // screen readers.
        Icon(
            imageVector = if (muted) Icons.AutoMirrored.Outlined.VolumeOff else Icons.AutoMirrored.Outlined.VolumeUp,
            contentDescription = null,
        )
        Spacer(Modifier.width(6.dp))
        // When muted is true the label offers to turn sound back on; otherwise it offers to
        // silence this phone.
        Text(if (muted) "Activar sonido en este m\u00f3vil" else "Silenciar este m\u00f3vil")
    }
}
