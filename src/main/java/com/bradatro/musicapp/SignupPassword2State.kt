/*
 * Each call builds a new MutableState whose starting value is an empty string.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SignupPassword2State : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
