/*
 * Describes one storage item by name, a directory flag, size and mtime.
 */
package com.bradatro.musicapp.data

data class StorageEntry(
    val name: String,
    val isDir: Boolean,
    val size: Long,
    val mtime: Long,
)
