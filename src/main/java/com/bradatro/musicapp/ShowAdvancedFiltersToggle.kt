/*
 * Action that flips the advanced-filters flag on each call, so two calls restore it.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

private class ShowAdvancedFiltersToggle(
    private val showAdvancedFilters: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAdvancedFilters.value = !showAdvancedFilters.value
    }
}
