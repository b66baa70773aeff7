/*
 * Renders a jam session's code as a single Text in the labelLarge style; the class holds the
 * session and draws it each time it is invoked as a composable.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicJamSession

internal class JamCodeText(private val session: MusicJamSession) {
    @Composable
    operator fun invoke() {
        // The test tag gives UI tests a stable handle on this text.
        Text(
            text = session.code,
            modifier = Modifier
                .padding(horizontal = 9.dp, vertical = 5.dp)
                .testTag("home_jam_code"),
            style = MaterialTheme.typography.labelLarge
        )
    }
}
