/*
 * Composable lambda that draws the captured vector icon with a null content description, so
 * accessibility services treat the icon as decorative.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

internal class AdminServerMenuEntryIcon(
    private val icon: ImageVector,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Padding is applied outside the size, so a 20 dp icon with 9 dp on each side takes up 38
        // dp.
        Icon(icon, null, Modifier.padding(9.dp).size(20.dp))
    }
}
