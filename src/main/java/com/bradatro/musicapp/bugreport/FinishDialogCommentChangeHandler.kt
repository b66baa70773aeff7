/*
 * Writes each comment edit into the shared state, keeping only the first 2000 characters of the
 * input.
 */
package com.bradatro.musicapp.bugreport

import androidx.compose.runtime.MutableState

internal class FinishDialogCommentChangeHandler(private val comment: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        comment.value = text.take(2000)
    }
}
