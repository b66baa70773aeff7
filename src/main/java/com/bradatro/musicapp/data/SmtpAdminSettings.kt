/*
 * Holds mail server settings, with a default for every field: port 587, TLS on, SSL off. It
 * exposes only whether a password is configured, not the password itself.
 */
package com.bradatro.musicapp.data

data class SmtpAdminSettings(
    val host: String = "",
    val port: Int = 587,
    val username: String = "",
    val fromAddress: String = "",
    val useTls: Boolean = true,
    val useSsl: Boolean = false,
    val passwordConfigured: Boolean = false,
    val signupNotifyEmail: String = "signup-notify@mail.example",
)
