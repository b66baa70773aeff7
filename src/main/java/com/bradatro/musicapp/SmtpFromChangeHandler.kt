/*
 * Callback that stores each edited sender-address text in the shared state without trimming.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class SmtpFromChangeHandler(
    private val smtpFrom: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        smtpFrom.value = value
    }
}
