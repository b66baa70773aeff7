/*
 * Two ways to build an action that requests the opposite of the favorites-only filter.
 */
package com.bradatro.musicapp

internal class ToggleFavoritesAction(
    private val onToggleFavorites: (Boolean) -> Unit,
    private val state: AppUiState
) : () -> Unit {
    override fun invoke() {
        onToggleFavorites(!state.onlyFavorites)
    }
}

/**
 * Captures onlyFavorites when created, whereas the class reads state.onlyFavorites each time it is
 * invoked.
 */
internal fun ToggleFavoritesAction(
    onToggleFavorites: (Boolean) -> Unit,
    onlyFavorites: Boolean,
): () -> Unit = { onToggleFavorites(!onlyFavorites) }
