/*
 * Int callback that forwards its argument to deleteMusicUser on the held view model.
 */
package com.bradatro.musicapp

internal class DeleteMusicUser(private val receiver: AppViewModel) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        receiver.deleteMusicUser(p1)
    }
}
