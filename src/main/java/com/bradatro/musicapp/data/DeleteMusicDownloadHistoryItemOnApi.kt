/*
 * Private suspend wrapper that deletes one download history entry by id via
 * deleteMusicDownloadHistoryItem.
 */
package com.bradatro.musicapp.data

private suspend fun MusicApi.deleteMusicDownloadHistoryItemOnApi(id: Long): Boolean {
    return deleteMusicDownloadHistoryItem(id)
}
