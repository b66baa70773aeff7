/*
 * Writes the name of each chosen SearchResultDensity into shared MutableState, which recomposes
 * every composable reading it.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class SearchResultDensityNameUpdater(private val densityName: MutableState<String>) : (SearchResultDensity) -> Unit {
    override fun invoke(density: SearchResultDensity) {
        densityName.value = density.name
    }
}
