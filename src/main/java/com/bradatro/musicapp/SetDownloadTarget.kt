/*
 * Stores the track it receives as the current download target in shared Compose state.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack

private class SetDownloadTarget(
    private val downloadTarget: androidx.compose.runtime.MutableState<MusicTrack?>
) : Function1<MusicTrack, Unit> {
    override fun invoke(it: MusicTrack) { downloadTarget.value = it }
}
