/*
 * Creates a new observable Compose string state that starts empty each time it is invoked.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AdminUserSearchState : Function0<MutableState<String>> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
