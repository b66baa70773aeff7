/*
 * Row content for the save button that shows an 18 dp spinner while saving and a label otherwise.
 * The saving flag is fixed when the instance is built, so a changed state needs a new instance.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CloudSaveDialogSaveButtonContent(
    private val saving: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The spinner replaces the label, so the button shows one or the other and never both.
        if (saving) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Text("Guardar aqui")
        }
    }
}
