/*
 * Sets the shared MutableState flag to true so composables reading it recompose; it never clears
 * the flag.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import kotlin.Unit

internal class ShowDeleteConfirmAction(
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = true
    }
}
