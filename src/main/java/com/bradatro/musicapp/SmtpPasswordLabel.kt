/*
 * Composable label for the password field. It marks a new password as optional when the loaded
 * settings report one configured, and null settings fall back to the plain label.
 */
package com.bradatro.musicapp

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bradatro.musicapp.data.SmtpAdminSettings

internal class SmtpPasswordLabel(
    private val settings: SmtpAdminSettings?,
) {
    @Composable
    operator fun invoke() {
        Text(
            if (settings?.passwordConfigured == true) {
                "Nueva app password (opcional)"
            } else {
                "App password"
            },
        )
    }
}
