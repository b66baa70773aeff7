package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class SmtpPortChangeHandler(
    private val smtpPort: MutableState<String>,
) : (String) -> Unit {
    /**
     * Non-digits are dropped and extra digits cut: "58 7a" becomes "587".
     */
    override fun invoke(value: String) {
        // Keep digits only, at most five of them
        smtpPort.value = value.filter { it.isDigit() }.take(5)
    }
}
