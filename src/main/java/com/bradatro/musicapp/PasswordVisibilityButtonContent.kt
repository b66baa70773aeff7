/*
 * Builds an icon button that toggles password visibility, handing one MutableState to both the
 * click action and the icon.
 */
package com.bradatro.musicapp

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class PasswordVisibilityButtonContent(
    private val passwordVisible: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keyed on the state object, so recompositions reuse one action.
        val onClick = remember(passwordVisible) { TogglePasswordVisibilityAction(passwordVisible) }
        IconButton(onClick = onClick) {
            PasswordVisibilityIconContent(passwordVisible).invoke()
        }
    }
}
