/*
 * Shows an option's label followed by its count in parentheses, so label Rock with count 12
 * renders as "Rock (12)".
 */
package com.bradatro.musicapp

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bradatro.musicapp.data.MusicFacetOption

@Composable
internal fun nowPlayingTagLabel(option: MusicFacetOption) {
    Text("${option.label} (${option.count})")
}
