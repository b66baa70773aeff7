/*
 * Enumerates the five outcomes assigned to an internet download result.
 */
package com.bradatro.musicapp

internal enum class InternetDownloadDisposition {
    JOB,
    SAME_NODE,
    REMOTE_REVIEW,
    SKIPPED,
    INVALID,
}
