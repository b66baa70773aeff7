/*
 * Dismiss action for the same dialog flag: it only sets the flag to false and deletes nothing.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class FoldersScreenDismissDeleteConfirm(
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
    }
}
