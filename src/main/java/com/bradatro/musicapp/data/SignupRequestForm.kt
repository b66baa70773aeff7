/*
 * Holds what a person submits when asking for an account, including two password fields and a
 * music access flag.
 */
package com.bradatro.musicapp.data

data class SignupRequestForm(
    val displayName: String,
    val email: String,
    val username: String,
    val password: String,
    val password2: String,
    val requestMusicAccess: Boolean,
    val message: String,
)
