/*
 * Opens the signup view from a plain click callback.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class ShowSignupAction(
    private val onClearSignupFeedback: () -> Unit,
    private val showSignup: MutableState<Boolean>
) : () -> Unit {
    /**
     * Runs the clearing callback first, then sets showSignup true; repeated calls keep it true.
     */
    override fun invoke() {
        onClearSignupFeedback()
        showSignup.value = true
    }
}
