/*
 * Shows the search button caption, which switches to a searching message while loading is true.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.SearchButtonLabel(loading: Boolean) {
    Text(if (loading) "Buscando..." else "Buscar fuera")
}
