/*
 * Callback that stores each edited username in the shared state; trimming happens only on save.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class SmtpUsernameChangeHandler(
    private val smtpUsername: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        smtpUsername.value = value
    }
}
