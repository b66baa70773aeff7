/*
 * An immutable value holding a shared scope's id, name, scope, owner and member count.
 */
package com.bradatro.musicapp.data

data class SharedScope(
    val id: Int,
    val name: String,
    val scope: String,
    val ownerUsername: String,
    val isOwner: Boolean,
    val memberCount: Int
)
