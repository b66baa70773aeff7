/*
 * Describes one file found in a scope; id joins scope and path, so scope "s" with path "p" gives
 * "s:p".
 */
package com.bradatro.musicapp.data

data class DuplicateItem(
    val scope: String,
    val path: String,
    val name: String,
    val folder: String,
    val size: Long,
    val mtime: Long
) {
    val id: String get() = "$scope:$path"
}
