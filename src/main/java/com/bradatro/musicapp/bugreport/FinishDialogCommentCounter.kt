/*
 * Shows the comment length against the 2000-character cap; because it reads comment.value, it
 * recomposes on each edit.
 */
package com.bradatro.musicapp.bugreport

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class FinishDialogCommentCounter(private val comment: MutableState<String>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("${comment.value.length}/2000")
    }
}
