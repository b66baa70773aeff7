/*
 * Draws an error string as a full-width rounded card inside a lazy list item, using the
 * error-container colours of the current Material theme.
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
internal class PlaylistErrorItem(private val visibleError: String) {
    /**
     * Because invoke is an extension on LazyItemScope, it can only be called from inside a lazy
     * list item block.
     */
    @Composable
    fun LazyItemScope.invoke() {
        // The test tag lets UI tests find this card. The container colour is drawn at 82% opacity,
        // so whatever lies behind it shows through slightly.
        Surface(
            modifier = Modifier.testTag("playlist_manager_error"),
            shape = RoundedCornerShape(14.dp),
            color = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.82f)
        ) {
            // Padding comes after fillMaxWidth, so the 12 dp inset sits inside the full width.
            // onErrorContainer keeps the text readable on the error background.
            Text(
                text = visibleError,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                color = MaterialTheme.colorScheme.onErrorContainer
            )
        }
    }
}
