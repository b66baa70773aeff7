/*
 * Composable favorites filter icon: a solid heart while the state's onlyFavorites flag is set, a
 * heart outline otherwise.
 */
package com.bradatro.musicapp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class FavoritesFilterIcon(private val state: AppUiState) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // No content description is passed, so accessibility services get no label for this icon.
        Icon(
            if (state.onlyFavorites) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder,
            null
        )
    }
}
