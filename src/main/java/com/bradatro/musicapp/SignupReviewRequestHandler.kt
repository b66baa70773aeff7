/*
 * Forwards a signup request id together with the chosen review action to the view model.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.SignupReviewAction

internal class SignupReviewRequestHandler(
    private val viewModel: AppViewModel
) : (Int, SignupReviewAction) -> Unit {
    override fun invoke(requestId: Int, action: SignupReviewAction) {
        viewModel.reviewSignupRequest(requestId, action)
    }
}
