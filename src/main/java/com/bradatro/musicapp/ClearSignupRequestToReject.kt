/*
 * Cancels a pending rejection by setting the shared signup-request holder to null; no review
 * callback is made.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

import com.bradatro.musicapp.data.SignupAccessRequest

internal class ClearSignupRequestToReject(
    private val signupRequestToReject: MutableState<SignupAccessRequest?>
) :
    Function0<Unit> {
    override fun invoke() {
        signupRequestToReject.value = null
    }
}
