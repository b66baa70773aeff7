/*
 * Zero-argument callback binding one fixed track, so each invoke passes that same track to
 * onSaveToCloud.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

private class SaveToCloudAction(
    private val onSaveToCloud: (MusicTrack) -> Unit,
    private val track: MusicTrack,
) : () -> Unit {
    override fun invoke() {
        onSaveToCloud(track)
    }
}
