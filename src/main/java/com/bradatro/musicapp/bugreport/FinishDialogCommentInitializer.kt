/*
 * Creates a new observable comment state that starts as an empty string.
 */
package com.bradatro.musicapp.bugreport

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object FinishDialogCommentInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
