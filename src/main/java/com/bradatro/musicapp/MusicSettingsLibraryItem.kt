/*
 * Builds the "Biblioteca y conexión" settings section as one lazy-list item. It offers an
 * offline-mode switch, a library refresh button and an entry point for uploading music. Values are
 * read from AppUiState, the upload status State and the selection-message MutableState. Actions go
 * out through the constructor callbacks, the two MutableState holders and the status store. The
 * upload button either raises the dialog flag or writes an explanatory message, depending on
 * state.remember. Below it, an upload status card takes precedence over that message, and
 * dismissing a finished status also clears the message.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LibraryMusic
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.upload.MusicUploadStatus
import com.bradatro.musicapp.upload.MusicUploadStatusStore

/**
 * Takes every input through the constructor so the list can call invoke for its item. Reading the
 * State and MutableState values inside invoke ties this section's recomposition to changes in
 * them.
 */
internal class MusicSettingsLibraryItem(
    private val state: AppUiState,
    private val onRefreshLibrary: () -> Unit,
    private val uploadBaseUrl: String,
    private val onToggleOffline: (Boolean) -> Unit,
    private val showMusicUploadDialogState: MutableState<Boolean>,
    private val uploadSelectionMessageState: MutableState<String?>,
    private val uploadStatusState: State<MusicUploadStatus?>,
    private val uploadStatusStore: MusicUploadStatusStore,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The click lambdas further down capture these locals rather than reading the properties
        // through the instance.
        val onToggleOffline = this.onToggleOffline
        val state = this.state
        val onRefreshLibrary = this.onRefreshLibrary
        val uploadBaseUrl = this.uploadBaseUrl
        val showMusicUploadDialogState = this.showMusicUploadDialogState
        val uploadSelectionMessageState = this.uploadSelectionMessageState
        val uploadStatusState = this.uploadStatusState
        val uploadStatusStore = this.uploadStatusStore
        // Inside the content, the refresh button is disabled while state.loading is true and its
        // label switches to the in-progress text. That way, onRefreshLibrary cannot be triggered
        // again from here until loading ends.
        SettingsSection(
            title = "Biblioteca y conexión",
            icon = Icons.Outlined.LibraryMusic,
            content = {
                val row = Modifier
                    .fillMaxWidth()
                val verticalAlignment = Alignment.CenterVertically
                val spaceBetween = Arrangement.SpaceBetween
                Row(
                    modifier = row,
                    horizontalArrangement = spaceBetween,
                    verticalAlignment = verticalAlignment,
                ) {
                    // weight(1f) gives the text column all width the switch does not need, which
                    // keeps the switch pinned to the trailing edge on any screen width.
                    val middle = Modifier
                        .weight(1f)
                    val verticalArrangement = Arrangement.Top
                    val align = Alignment.Start
                    Column(
                        modifier = middle,
                        verticalArrangement = verticalArrangement,
                        horizontalAlignment = align,
                    ) {
                        // The title and hint are fixed strings; only the switch position depends
                        // on state.
                        val offlineTitle = "Modo sin conexión"
                        val titleSmall = MaterialTheme.typography
                            .titleSmall
                        Text(
                            text = offlineTitle,
                            style = titleSmall,
                        )
                        val offlineHint = "Usa solo las descargas del teléfono"
                        val bodySmall = MaterialTheme.typography
                            .bodySmall
                        Text(
                            text = offlineHint,
                            style = bodySmall,
                        )
                    }
                    // Test tag lets UI tests locate the switch without relying on its visual
                    // position.
                    val trailing = Modifier
                        .testTag(
                            tag = "settings_offline_switch",
                        )
                    // The switch is controlled: its position comes only from state.offlineMode. If
                    // onToggleOffline does not lead to an updated state, a tap leaves the switch
                    // where it was.
                    Switch(
                        checked = state.offlineMode,
                        onCheckedChange = onToggleOffline,
                        modifier = trailing,
                    )
                }
                val refreshModifier = Modifier
                    .testTag(
                        tag = "settings_library_refresh",
                    )
                val refreshEnabled = !state.loading
                FilledTonalButton(
                    onClick = onRefreshLibrary,
                    modifier = refreshModifier,
                    enabled = refreshEnabled,
                    content = {
                        Icon(
                            imageVector = Icons.Outlined.Refresh,
                            contentDescription = null,
                        )
                        Spacer(
                            modifier = Modifier.width(6.dp),
                        )
                        Text(
                            text = if (state.loading) "Actualizando…" else "Actualizar biblioteca",
                        )
                    },
                )
                val outline = MaterialTheme.colorScheme
                    .outline
                val dividerColor = outline.copy(
                    alpha = 0.18f,
                )
                HorizontalDivider(
                    color = dividerColor,
                )
                val text = "Añadir música"
                val titleSmall = MaterialTheme.typography
                    .titleSmall
                Text(
                    text = text,
                    style = titleSmall,
                )
                val uploadHint = "Elige canciones sueltas o una carpeta completa. Antes decides si serán privadas o visibles para todos."
                val onSurfaceVariant = MaterialTheme.colorScheme
                    .onSurfaceVariant
                val bodySmall2 = MaterialTheme.typography
                    .bodySmall
                Text(
                    text = uploadHint,
                    color = onSurfaceVariant,
                    style = bodySmall2,
                )
                // Uploads need a signed-in user and a configured server
                val uploadEnabled = state.username.isNotBlank() && uploadBaseUrl.isNotBlank()
                val uploadModifier = Modifier
                    .testTag(
                        tag = "settings_music_upload",
                    )
                FilledTonalButton(
                    modifier = uploadModifier,
                    enabled = uploadEnabled,
                    onClick = {
                        if (state.remember) {
                            // Only raises the flag; nothing in this section sets it back to false.
                            showMusicUploadDialogState.value = true
                        } else {
                            // Written instead of opening the dialog when the user did not choose
                            // to be remembered at sign-in. The message is only visible below while
                            // no upload status exists.
                            uploadSelectionMessageState.value = "Activa Recordarme al iniciar sesión para reanudar subidas aunque se corte la conexión."
                        }
                    },
                    content = {
                        GlyphIcon(
                            value = 'M',
                            tint = ContentOnPrimary,
                            boldWeight = false,
                        )
                    },
                )
                val value = uploadStatusState.value
                if (value != null) {
                    // A finished upload can be dismissed; an active one cannot
                    val onComplete: (() -> Unit)? = if (value.active) {
                        // value.active decides which action the card gets. For example, active =
                        // true yields null, while active = false yields the clearing lambda.
                        null
                    } else {
                        {
                            // Clears the stored status first, then the selection message.
                            uploadStatusStore.clear()
                            // Resetting the message here keeps an older selection message from
                            // showing again once no status is present.
                            uploadSelectionMessageState.value = null
                        }
                    }
                    // MusicUploadStatusCard receives both the status and the optional dismiss
                    // action chosen above.
                    MusicUploadStatusCard(
                        status = value,
                        onComplete = onComplete,
                    )
                } else {
                    // Reached only when there is no upload status. If a status and a message both
                    // exist, only the card appears. The message surfaces again only after the
                    // status is gone.
                    val message = uploadSelectionMessageState.value
                    // A null message draws nothing, so the section ends after the upload button.
                    if (message != null) {
                        val bodySmall3 = MaterialTheme.typography
                            .bodySmall
                        val onSurfaceVariant2 = MaterialTheme.colorScheme
                            .onSurfaceVariant
                        // Styled like the upload hint above and tagged so tests can assert which
                        // message was shown.
                        Text(
                            text = message,
                            modifier = Modifier.testTag(
                                tag = "settings_music_upload_message",
                            ),
                            color = onSurfaceVariant2,
                            style = bodySmall3,
                        )
                    }
                }
            },
        )
    }
}
