/*
 * Gives each mix track a list key; for example, id 42 becomes "dj_mix_42".
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicTrack


internal object DjAiMixTrackKey : Function1<MusicTrack, String> {
    override fun invoke(it: MusicTrack): String {
        return "dj_mix_" + it.id
    }

}
