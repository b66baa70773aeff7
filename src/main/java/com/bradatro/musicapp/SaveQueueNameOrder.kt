/*
 * Breaks ties of the primary comparator by name lowercased with `Locale.ROOT`, so letter case and
 * device locale do not change the order. For example, "abc" sorts before "Beta".
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicPlaylist

import java.util.Comparator
import java.util.Locale

class SaveQueueNameOrder(
    private val primary: Comparator<MusicPlaylist>
) : Comparator<MusicPlaylist> {
    override fun compare(a: MusicPlaylist, b: MusicPlaylist): Int {
        var value = primary.compare(a, b)
        if (value == 0) {
            value = compareValues(a.name.lowercase(Locale.ROOT), b.name.lowercase(Locale.ROOT))
        }
        return value
    }
}
