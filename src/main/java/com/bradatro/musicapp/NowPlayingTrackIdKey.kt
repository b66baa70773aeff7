/*
 * Maps a track to its id, or to the string no-track when the track is null.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

internal fun nowPlayingTrackIdKey(): (MusicTrack?) -> Any = { track -> track?.id ?: "no-track" }
