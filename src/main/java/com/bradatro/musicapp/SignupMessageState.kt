/*
 * Factory object: every call gives a fresh MutableState initialised to an empty string.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SignupMessageState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
