/*
 * Produces a lazy-list entry that shows the DJ's message as small text on a card lightly tinted
 * with the primary colour.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal fun DjAiScreenDjMessageCard(
    state: AppUiState
): @Composable LazyItemScope.() -> Unit = {
		Surface(shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.primary.copy(alpha = 0.13f)) {
			// A null djMessage shows as empty text, so the card is still drawn, holding only its
			// 14 dp padding.
			Text(text = state.djMessage.orEmpty(), modifier = Modifier.fillMaxWidth().padding(14.dp), style = MaterialTheme.typography.bodySmall)
		}
}
