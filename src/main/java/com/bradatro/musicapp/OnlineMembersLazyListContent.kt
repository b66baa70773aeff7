/*
 * Adds one lazy-list row per online member, each wrapping the member's presence content in a
 * rounded, slightly translucent surface.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicJamMember

internal class OnlineMembersLazyListContent(
    private val onlineMembers: List<MusicJamMember>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Rows are keyed by JamMemberUserId of the member, so Compose ties item state to the
        // member rather than to the position; lazy-list keys must be unique across the list.
        scope.items(
            count = onlineMembers.size,
            key = { index -> JamMemberUserId(onlineMembers[index]) },
        ) { index ->
            val member = onlineMembers[index]
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.72f),
            ) {
                PresenceAndJamMemberContent(member)
            }
        }
    }

}
