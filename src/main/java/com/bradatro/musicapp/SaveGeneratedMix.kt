/*
 * String callback that forwards its argument to saveGeneratedMix on the view model.
 */
package com.bradatro.musicapp

internal class SaveGeneratedMix(private val receiver: AppViewModel) : (String) -> Unit {
    override fun invoke(p1: String) {
        receiver.saveGeneratedMix(p1)
    }
}
