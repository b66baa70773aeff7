/*
 * Produces button-row content that shows a preset's text, cut to two lines with an ellipsis.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

internal fun DjAiScreenPresetLabel(
    preset: String
): @Composable RowScope.() -> Unit = {
		Text(text = preset, overflow = TextOverflow.Ellipsis, maxLines = 2)
}
