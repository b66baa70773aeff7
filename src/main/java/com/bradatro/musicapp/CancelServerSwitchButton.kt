/*
 * Composable that shows the cancel button for the server switcher; clicking it hides the switcher.
 */
package com.bradatro.musicapp

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun CancelServerSwitchButton(
    showServerSwitcher: MutableState<Boolean>
) {
    // With no keys, the handler is built once and keeps the first state object it was given.
    val onClickDismiss = remember {
        CancelServerSwitcher(showServerSwitcher)
    }
    TextButton(
        onClick = onClickDismiss,
        content = MainActivityComposableSingletons.serverSwitcherCancelContent
    )
}
