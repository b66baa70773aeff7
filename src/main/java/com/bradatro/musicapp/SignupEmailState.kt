/*
 * Each invocation returns a separate MutableState that begins holding an empty string.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SignupEmailState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
