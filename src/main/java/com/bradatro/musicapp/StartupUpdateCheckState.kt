/*
 * Creates Compose state recording whether a startup update check was requested, starting false.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private fun startupUpdateCheckRequestedState(): MutableState<Boolean> {
    return mutableStateOf(false)
}
