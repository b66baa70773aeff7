/*
 * Draws an informational message as a full-width rounded card inside a lazy list item, tinted with
 * the theme's primary container colour.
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

@Suppress("FunctionName")
internal class PlaylistMessageItem(private val message: String) {
    // MESSAGES
    @Composable
    fun LazyItemScope.invoke() {
        // The card is tagged for UI tests and drawn at 72% opacity, lighter than the error card's
        // 82%. No text colour is set, so the Text keeps the content colour the Surface supplies.
        Surface(
            modifier = Modifier.testTag("playlist_manager_message"),
            shape = RoundedCornerShape(14.dp),
            color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.72f)
        ) {
            Text(
                text = message,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp)
            )
        }
    }
}
