/*
 * Creates a new observable Compose string state that starts at "Home" on every invocation, one per
 * call.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object GeneralDestinationNameState : Function0<MutableState<String>> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("Home")
    }
}
