package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicDuplicateReview

// List key for each duplicate review item.
internal object ReviewIdSelector {
    /**
     * The index is ignored and the item is keyed by reviewId, so keys must be unique within the
     * list.
     */
    fun select(index: Int, item: MusicDuplicateReview): Any = item.reviewId
}
