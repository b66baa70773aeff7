/*
 * Every invocation makes its own MutableState that begins as an empty string.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SignupPasswordState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
