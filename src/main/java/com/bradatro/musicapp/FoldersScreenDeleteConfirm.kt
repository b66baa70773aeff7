/*
 * Confirm action for the delete-duplicates dialog: it hides the dialog first, then runs the
 * supplied exact-duplicate deletion.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class FoldersScreenDeleteConfirm(
    private val onDeleteExactDuplicates: () -> Unit,
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
        onDeleteExactDuplicates()
    }
}
