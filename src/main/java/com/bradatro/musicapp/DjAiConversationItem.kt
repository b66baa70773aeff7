/*
 * Draws the recent DJ chat as a column of bubbles inside a lazy list item. While a mix is being
 * generated, a placeholder bubble follows the messages. Each message from state.djConversation is
 * aligned and colored by whether its role is "assistant", and DjAiMessageContent renders its body.
 * Test tags on the column, on each bubble and on the placeholder let UI tests find them.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicAiChatMessage
import kotlin.collections.takeLast

internal class DjAiConversationItem(
    private val state: AppUiState
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("dj_ai_conversation"),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Only the last six messages are shown. With ten messages, items 4 through 9 render
            // and the index restarts at 0, so the test tags count within the visible window rather
            // than the full history. With fewer than six messages, all of them render.
            state.djConversation.takeLast(6).forEachIndexed { index, message ->
                val assistant = message.role == "assistant"
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = if (assistant) Arrangement.Start else Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // The bottom corner on the speaker's side is flattened
                    val shape = if (assistant) {
                        RoundedCornerShape(20.dp, 20.dp, 20.dp, 6.dp)
                    } else {
                        RoundedCornerShape(20.dp, 20.dp, 6.dp, 20.dp)
                    }
                    // Each bubble takes 88% of the row width, and the row's arrangement pushes it
                    // to the left for the assistant and to the right otherwise.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth(0.88f)
                            .testTag("dj_chat_${message.role}_$index"),
                        shape = shape,
                        color = if (assistant) {
                            MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.78f)
                        } else {
                            MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.82f)
                        },
                        contentColor = if (assistant) {
                            MaterialTheme.colorScheme.onSecondaryContainer
                        } else {
                            MaterialTheme.colorScheme.onPrimaryContainer
                        }
                    ) {
                        DjAiMessageContent(assistant, message)
                    }
                }
            }
            // This bubble is appended only while djGenerating is true. It has the assistant's
            // shape and color family, but it is narrower and more transparent, and it shows
            // LoadingRow instead of message content.
            if (state.djGenerating) {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth(0.72f)
                        .testTag("dj_chat_thinking"),
                    shape = RoundedCornerShape(20.dp, 20.dp, 20.dp, 6.dp),
                    color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.62f)
                ) {
                    LoadingRow()
                }
            }
        }
    }
}
