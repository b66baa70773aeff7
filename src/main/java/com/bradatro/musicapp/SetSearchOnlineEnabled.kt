/*
 * Boolean callback that forwards its flag to setSearchOnlineEnabled on the view model.
 */
package com.bradatro.musicapp

internal class SetSearchOnlineEnabled(private val receiver: AppViewModel) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        receiver.setSearchOnlineEnabled(p1)
    }
}
