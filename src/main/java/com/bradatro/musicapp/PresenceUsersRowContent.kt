/*
 * Fills a lazy row with one OnlineUserChip per presence user, keyed by userId and with a null
 * content type.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyListScope
import com.bradatro.musicapp.data.MusicPresenceUser

internal class PresenceUsersRowContent(private val presenceUsers: List<MusicPresenceUser>) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyRow: LazyListScope) {
        // Each userId must be unique, since lazy lists reject duplicate keys.
        val list = presenceUsers
        lazyRow.items(count = list.size, key = { list[it].userId }, contentType = { null }, itemContent = { index ->
            OnlineUserChip(list[index])
        })
    }
}
