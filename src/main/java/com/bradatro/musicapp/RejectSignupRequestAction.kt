/*
 * Confirms the rejection of one signup request. It first clears the shared pending-rejection
 * holder, then reports the request's id with the Reject action to the review callback. Because of
 * this order, the holder is already null when the callback runs.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

import com.bradatro.musicapp.data.SignupAccessRequest
import com.bradatro.musicapp.data.SignupReviewAction

internal class RejectSignupRequestAction(
    private val onReviewSignupRequest: (Int, SignupReviewAction) -> Unit,
    private val request: SignupAccessRequest,
    private val signupRequestToReject: MutableState<SignupAccessRequest?>
) :
    Function0<Unit> {
    override fun invoke() {
        signupRequestToReject.value = null
        onReviewSignupRequest(request.id, SignupReviewAction.Reject)
    }
}
