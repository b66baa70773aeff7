/*
 * Each call creates a fresh Compose mutable state whose initial value is "PRIVATE".
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object UploadVisibilityNameState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("PRIVATE")
}
