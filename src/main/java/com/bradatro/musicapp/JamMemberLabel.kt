/*
 * Builds a one-line label from a jam member's name and owner flag, then draws it in the labelSmall
 * style when invoked.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicJamMember

internal class JamMemberLabel(private val member: MusicJamMember) {
    @Composable
    operator fun invoke() {
        val label = buildString {
            // A display name that is empty or only whitespace falls back to the username.
            append(member.displayName.takeIf { it.isNotBlank() } ?: member.username)
            // Owners get a suffix, so a name X becomes "X · master".
            if (member.isOwner) append(" · master")
        }
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 9.dp, vertical = 5.dp),
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
