/*
 * Callback that copies each edited notify-email text into the shared Compose state unchanged, with
 * no trimming or filtering.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class NotifyEmailChangeHandler(
    private val notifyEmail: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        notifyEmail.value = value
    }
}
