/*
 * Draws the panel's minimize icon; the minimized flag switches both the arrow and its
 * accessibility description.
 */
package com.bradatro.musicapp.bugreport

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

private class FloatingPanelMinimizeIcon(private val minimized: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // When minimized it shows a down arrow labeled "Mostrar controles"; when expanded it shows
        // an up arrow labeled "Minimizar".
        Icon(
            if (minimized) Icons.Outlined.KeyboardArrowDown else Icons.Outlined.KeyboardArrowUp,
            if (minimized) "Mostrar controles" else "Minimizar",
        )
    }
}
