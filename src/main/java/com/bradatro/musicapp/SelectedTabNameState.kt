/*
 * Creates a new observable Compose string state that starts at "General" each time it is invoked.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SelectedTabNameState : Function0<MutableState<String>> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("General")
    }
}
