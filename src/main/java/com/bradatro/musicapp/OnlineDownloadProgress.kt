/*
 * Reports download progress as a percent, a status message and estimated seconds left.
 */
package com.bradatro.musicapp

data class OnlineDownloadProgress(
    val percent: Int,
    val message: String,
    val etaSeconds: Int = 0
)
