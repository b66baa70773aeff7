/*
 * Describes a user account; only id and username lack defaults, and musicAccess and validated
 * default to true.
 */
package com.bradatro.musicapp.data

data class MusicValidatedUser(
    val id: Int,
    val username: String,
    val displayName: String = "",
    val email: String = "",
    val isAdmin: Boolean = false,
    val isWebAdmin: Boolean = false,
    val isCurrentUser: Boolean = false,
    val musicAccess: Boolean = true,
    val validated: Boolean = true,
    val avatarUrl: String = "",
)
