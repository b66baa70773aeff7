/*
 * Callback that stores each typed password in the shared state; the save action later empties it.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class SmtpPasswordChangeHandler(
    private val smtpPassword: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        smtpPassword.value = value
    }
}
