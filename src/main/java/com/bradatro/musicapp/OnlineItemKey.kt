/*
 * Keys online items by source identity, or by trimmed page URL when blank.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicInternetItem

internal val OnlineItemKey: (MusicInternetItem) -> Any = { item ->
    "online:${internetSourceIdentity(item).ifBlank { item.webpageUrl.trim() }}"
}
