/*
 * Groups three MusicAiTrackRef lists and one MusicAiDiscoveryItem list; with no defaults, callers
 * must supply all four.
 */
package com.bradatro.musicapp.data

data class MusicAiHome(
    val topTracks: List<MusicAiTrackRef>,
    val recentTracks: List<MusicAiTrackRef>,
    val radioTracks: List<MusicAiTrackRef>,
    val discovery: List<MusicAiDiscoveryItem>,
)
