/*
 * Upload lifecycle phases; the notifier gives COMPLETED, FAILED and WAITING_NETWORK their own
 * titles.
 */
package com.bradatro.musicapp.upload

enum class MusicUploadPhase {
    QUEUED,
    UPLOADING,
    WAITING_NETWORK,
    COMPLETED,
    FAILED,
}
