/*
 * Switch callback for SSL. Turning it on also turns TLS off, while turning it off leaves TLS
 * unchanged.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class UseSslChangeHandler(
    private val smtpUseSsl: MutableState<Boolean>,
    private val smtpUseTls: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        smtpUseSsl.value = checked
        // SSL and TLS are mutually exclusive
        if (checked) smtpUseTls.value = false
    }
}
