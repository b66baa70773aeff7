/*
 * Download outcome whose defaults give an empty, non-duplicate, non-skipped result; computed
 * helpers read job presence and review need from the fields.
 */
package com.bradatro.musicapp.data

data class MusicInternetDownloadResult(
    val jobId: String = "",
    val scope: String = "private",
    val path: String = "",
    val filename: String = "",
    val source: String = "android_search_toggle",
    val alreadyQueued: Boolean = false,
    val alreadyDownloaded: Boolean = false,
    val duplicateState: MusicInternetDuplicateState = MusicInternetDuplicateState.NONE,
    val skipped: Boolean = false,
    val reviewRequired: Boolean = false,
    val reviewId: String = "",
    val track: MusicTrack? = null,
    val review: MusicDuplicateReview? = null,
) {
    val hasJob: Boolean
        get() = jobId.isNotBlank()

    /**
     * True if either the explicit flag or the duplicate state asks for review.
     */
    fun requiresRemoteReview(): Boolean =
        reviewRequired || duplicateState == MusicInternetDuplicateState.REMOTE_REVIEW

    /**
     * Example: blank jobId with SAME_NODE gives true; any non-blank jobId gives false.
     */
    fun isSameNodeWithoutJob(): Boolean =
        !hasJob && duplicateState == MusicInternetDuplicateState.SAME_NODE
}
