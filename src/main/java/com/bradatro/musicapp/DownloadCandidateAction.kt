/*
 * Binds one candidate to a download callback as a no-argument action that passes that candidate.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.InternetSearchCandidate

private class DownloadCandidateAction(
    private val onDownload: (InternetSearchCandidate) -> Unit,
    private val candidate: InternetSearchCandidate
) : () -> Unit {
    override fun invoke() {
        return onDownload(candidate)
    }
}
