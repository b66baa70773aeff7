/*
 * Row-scoped composable that gives the test button's text, switching to a sending wording while
 * state.smtpTesting is true.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TestButtonLabel(
    private val state: AppUiState,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(if (state.smtpTesting) "Enviando…" else "Probar")
    }
}
