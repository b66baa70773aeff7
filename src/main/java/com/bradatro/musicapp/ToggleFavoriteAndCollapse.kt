/*
 * Runs the toggle-favorite callback first and then the collapse callback, always in that order.
 */
package com.bradatro.musicapp

private class ToggleFavoriteAndCollapse(
    private val onToggleFavorite: () -> Unit,
    private val collapseActions: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onToggleFavorite()
        collapseActions()
    }
}
