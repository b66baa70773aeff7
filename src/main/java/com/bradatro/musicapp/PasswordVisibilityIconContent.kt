/*
 * Picks the visibility icon and its accessibility description from the password flag, read during
 * composition so both update when it flips.
 */
package com.bradatro.musicapp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PasswordVisibilityIconContent(
    private val passwordVisible: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A visible password gets the crossed-out icon and a hide description, so the icon names
        // what a tap will do.
        Icon(
            imageVector = if (passwordVisible.value) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
            contentDescription = if (passwordVisible.value) "Ocultar contraseña" else "Mostrar contraseña"
        )
    }
}
