/*
 * One file in an upload job: its source URI, local and remote names, and size.
 */
package com.bradatro.musicapp.upload

data class MusicUploadJobEntry(
    val uri: String,
    val localName: String,
    val remoteName: String,
    val size: Long,
)
