/*
 * Callback that forwards an Int and two Strings, in the same order, to updateMusicUser.
 */
package com.bradatro.musicapp

internal class UpdateMusicUser(private val receiver: AppViewModel) : (Int, String, String) -> Unit {
    override fun invoke(p1: Int, p2: String, p3: String) {
        receiver.updateMusicUser(p1, p2, p3)
    }
}
