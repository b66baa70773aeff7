/*
 * Draws an icon button whose click runs a TogglePasswordVisibility callback built over the shared
 * passwordsVisible state, while the icon and its description both follow isPasswordsVisible on
 * that same state.
 */
package com.bradatro.musicapp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun PasswordVisibilityButton(passwordsVisible: MutableState<Boolean>) {
    // The remember call keyed on the state object reuses one callback across recompositions and
    // builds a new one only for a different state.
    IconButton(onClick = remember(passwordsVisible) { TogglePasswordVisibility(passwordsVisible) }) {
        Icon(
            imageVector = if (isPasswordsVisible(passwordsVisible)) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
            contentDescription = if (isPasswordsVisible(passwordsVisible)) "Ocultar contraseñas" else "Mostrar contraseñas",
        )
    }
}
