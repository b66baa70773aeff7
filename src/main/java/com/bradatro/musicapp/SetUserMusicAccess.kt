/*
 * Callback that forwards an Int and a Boolean, in order, to setUserMusicAccess.
 */
package com.bradatro.musicapp

internal class SetUserMusicAccess(private val receiver: AppViewModel) : (Int, Boolean) -> Unit {
    override fun invoke(p1: Int, p2: Boolean) {
        receiver.setUserMusicAccess(p1, p2)
    }
}
