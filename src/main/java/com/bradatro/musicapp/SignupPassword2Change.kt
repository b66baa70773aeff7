/*
 * Change callback that truncates the new text to 128 characters and passes it to setPassword2.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class SignupPassword2Change(private val password2: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) = setPassword2(password2, it.take(128))
}
