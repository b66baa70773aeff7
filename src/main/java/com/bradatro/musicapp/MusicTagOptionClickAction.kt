/*
 * Click handler bound to one facet option that passes that option's key to the selection callback.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicFacetOption

internal class MusicTagOptionClickAction(
    private val onSelect: (String) -> Unit,
    private val option: MusicFacetOption
) : () -> Unit {
    override fun invoke() {
        onSelect(option.key)
    }
}
