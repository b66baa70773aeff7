/*
 * Wraps the pending signup-requests fetch as a suspend call taking an API and an unused base URL.
 */
package com.bradatro.musicapp.data

private class FetchPendingSignupRequestsCall : suspend (MusicApi, String) -> List<SignupAccessRequest> {
    override suspend fun invoke(api: MusicApi, baseUrl: String): List<SignupAccessRequest> =
        api.fetchPendingSignupRequests()
}
