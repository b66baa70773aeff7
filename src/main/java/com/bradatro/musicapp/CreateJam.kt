/*
 * String callback that passes its argument unchanged to createJam on the view model.
 */
package com.bradatro.musicapp

internal class CreateJam(private val receiver: AppViewModel) : (String) -> Unit {
    override fun invoke(p1: String) {
        receiver.createJam(p1)
    }
}
