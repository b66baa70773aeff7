/*
 * Renders a single-line, full-width text field whose value always comes from state.baseUrl and
 * whose edits all go to onBaseUrl.
 */
package com.bradatro.musicapp

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * Implements a composable function type taking AnimatedVisibilityScope, so an instance can be
 * passed where animated content lambdas are expected; the scope is not used.
 */
internal class BaseUrlField(
    private val state: AppUiState,
    private val onBaseUrl: (String) -> Unit
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // The caller must update state from onBaseUrl, or typed text never appears.
        OutlinedTextField(
            value = state.baseUrl,
            onValueChange = onBaseUrl,
            label = { LoginFieldLabel("Servidor", false)() },
            supportingText = { Text("URL del servidor") },
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("login_baseurl")
        )
    }
}
