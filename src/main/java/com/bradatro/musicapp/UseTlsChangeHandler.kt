/*
 * Switch callback for TLS. Checking it clears SSL, while unchecking it clears only TLS, so both
 * flags can end up off.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class UseTlsChangeHandler(
    private val smtpUseTls: MutableState<Boolean>,
    private val smtpUseSsl: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        smtpUseTls.value = checked
        // TLS and SSL are mutually exclusive
        if (checked) smtpUseSsl.value = false
    }
}
