/*
 * An immutable value for one signup access request: who asked, their email and source, the server,
 * and the request time.
 */
package com.bradatro.musicapp.data

data class SignupAccessRequest(
    val id: Int,
    val username: String,
    val email: String,
    val displayName: String,
    val requestMusicAccess: Boolean,
    val message: String,
    val source: String,
    val serverUrl: String,
    val requestedAt: String
)
