/*
 * Carries mail server settings to save; only password has a default.
 */
package com.bradatro.musicapp.data

data class SmtpSettingsUpdate(
    val host: String,
    val port: Int,
    val username: String,
    val fromAddress: String,
    val useTls: Boolean,
    val useSsl: Boolean,
    val password: String = "",
    val signupNotifyEmail: String,
)
