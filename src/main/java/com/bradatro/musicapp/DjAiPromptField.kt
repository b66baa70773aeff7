/*
 * Shows a multi-line text field bound to a prompt string held in a MutableState, for use as a lazy
 * list item. The field reads promptState.value on each recomposition and writes edits back through
 * DjAiPromptUpdater. This is the same state that DjAiSubmitAction trims and clears, so clearing it
 * on submit also empties the field.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

internal class DjAiPromptField(
    private val promptState: MutableState<String>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        val prompt = promptState.value
        OutlinedTextField(
            value = prompt,
            onValueChange = DjAiPromptUpdater(promptState),
            modifier = Modifier
                .fillMaxWidth()
                .testTag("dj_ai_prompt"),
            shape = RoundedCornerShape(20.dp),
            placeholder = { Text(
                "Ej: una cena elegante, trasladarme al Tokyo de 1998 o bajar energía tras la fiesta."
            ) },
            label = { Text(
                "Describe cómo quieres que suene el mix"
            ) },
            singleLine = false,
            minLines = 2,
            maxLines = 4
        )
    }
}
