/*
 * Pairs a role string with its content for one chat message.
 */
package com.bradatro.musicapp.data

data class MusicAiChatMessage(
    val role: String,
    val content: String,
)
