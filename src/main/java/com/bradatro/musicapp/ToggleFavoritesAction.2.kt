package com.bradatro.musicapp

/**
 * Calls back with the opposite of the flag captured at construction, not live state.
 */
private class ToggleFavoritesAction(
    private val onToggleFavorites: (Boolean) -> Unit,
    private val onlyFavorites: Boolean,
) : () -> Unit {
    override fun invoke() = onToggleFavorites(!onlyFavorites)
}
