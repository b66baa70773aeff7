/*
 * Composable slot that draws the given vector icon with no content description, so accessibility
 * services treat it as decorative.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

internal class GeneralSettingsMenuEntryIcon(
    private val icon: ImageVector,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Padding is applied before size, so the glyph is 19 dp inside an 8 dp margin, taking 19 +
        // 8 × 2 = 35 dp overall.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier
                .padding(8.dp)
                .size(19.dp),
        )
    }
}
