/*
 * Builds the tag facet options for a list of tracks by delegating to buildMusicFacetOptions with
 * the TAG kind.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicFacetKind
import com.bradatro.musicapp.data.MusicFacetOption
import com.bradatro.musicapp.data.MusicTrack
import com.bradatro.musicapp.data.buildMusicFacetOptions

suspend fun tagOptions(baseTracks: List<MusicTrack>): List<MusicFacetOption> =
    buildMusicFacetOptions(baseTracks, MusicFacetKind.TAG, 1)
