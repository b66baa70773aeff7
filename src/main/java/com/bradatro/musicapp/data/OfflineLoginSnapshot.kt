/*
 * Groups a username and password, saved copies of both, and a cached-track count.
 */
package com.bradatro.musicapp.data

data class OfflineLoginSnapshot(
    val username: String,
    val password: String,
    val savedUsername: String,
    val savedPassword: String,
    val cachedTracksCount: Int
)
