/*
 * Composable for the server switcher's apply button, which normalizes the draft URL and passes the
 * result to the switch handler.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.normalizeMusicServerBaseUrl
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@Composable
internal fun ServerSwitchApplyButton(
    onSwitchServer: (String) -> Unit,
    serverDraft: MutableState<String>,
    showServerSwitcher: MutableState<Boolean>
) {
    // Computed again on every composition of this button from the current draft text.
    val serverSwitchNormalized = normalizeMusicServerBaseUrl(MusicHomeScreenState.readServerDraft(serverDraft))
    // Keyed on the callback and the normalized URL, so a click applies the URL from the latest
    // composition; showServerSwitcher is not a key.
    val onClickApply = remember(onSwitchServer, serverSwitchNormalized) {
        ApplyServerSwitch(onSwitchServer, serverSwitchNormalized, showServerSwitcher)
    }
    // Disabled while the normalized URL is blank, so the handler is never clicked with a blank
    // base.
    TextButton(
        onClick = onClickApply,
        modifier = Modifier.testTag("server_switcher_apply"),
        enabled = serverSwitchNormalized.isNotBlank(),
        content = MainActivityComposableSingletons.serverSwitcherApplyContent
    )
}
