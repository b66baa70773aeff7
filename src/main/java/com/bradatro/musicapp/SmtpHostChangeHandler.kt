/*
 * Copies each new SMTP host string into the shared smtpHost state unchanged.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class SmtpHostChangeHandler(private val smtpHost: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        smtpHost.value = it
                    }
}
