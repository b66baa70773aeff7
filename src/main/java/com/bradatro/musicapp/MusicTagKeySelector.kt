/*
 * Key selector for facet options that returns each option's key unchanged.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicFacetOption

internal object MusicTagKeySelector : (MusicFacetOption) -> Any {
    override fun invoke(option: MusicFacetOption): Any = option.key
}
