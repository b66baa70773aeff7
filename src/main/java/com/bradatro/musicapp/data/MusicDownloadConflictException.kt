/*
 * Exception whose message is always similar_download and which carries the matching strings.
 */
package com.bradatro.musicapp.data

class MusicDownloadConflictException(
    val matches: List<String>,
) : Exception("similar_download")
