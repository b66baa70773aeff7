/*
 * Picks the submit button text from the upload state: "Enviar" while no error is recorded, and
 * "Reintentar" once an error exists.
 */
package com.bradatro.musicapp.bugreport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bradatro.musicapp.BugReportUploadUiState

private class FinishDialogSubmitLabel(private val uploadState: BugReportUploadUiState) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (uploadState.error == null) "Enviar" else "Reintentar")
    }
}
