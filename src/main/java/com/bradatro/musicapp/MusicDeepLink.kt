/*
 * Deep-link target: a server base URL, with scope, path and jam code defaulting to empty.
 */
package com.bradatro.musicapp

data class MusicDeepLink(
    val serverBaseUrl: String,
    val scope: String = "",
    val path: String = "",
    val jamCode: String = "",
)
