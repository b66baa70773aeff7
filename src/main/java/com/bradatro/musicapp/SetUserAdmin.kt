/*
 * Callback that forwards an Int and a Boolean, in order, to setUserAdmin.
 */
package com.bradatro.musicapp

internal class SetUserAdmin(private val receiver: AppViewModel) : (Int, Boolean) -> Unit {
    override fun invoke(p1: Int, p2: Boolean) {
        receiver.setUserAdmin(p1, p2)
    }
}
