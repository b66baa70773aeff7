package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicInternetItem

/**
 * Identidad de la fuente del elemento; si está vacía, se usa la URL de la página.
 */
private object SourceKeyMapper : (MusicInternetItem) -> Any {
    /**
     * A blank identity falls back to the page URL, which is not trimmed here.
     */
    override fun invoke(item: MusicInternetItem): Any =
        internetSourceIdentity(item).ifBlank { item.webpageUrl }
}
