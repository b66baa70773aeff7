/*
 * Supplies the login button's text as RowScope content, showing a connecting message instead while
 * state.loading is true.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class LoginButtonLabel(
    private val state: AppUiState
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (state.loading) "Conectando..." else "Entrar")
    }
}
