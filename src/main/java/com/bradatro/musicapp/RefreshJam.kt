/*
 * Wraps the view model's jam refresh as a no-argument callback.
 */
package com.bradatro.musicapp

internal class RefreshJam(private val vm: AppViewModel) : Function0<Unit> {
    override fun invoke() = vm.refreshJam()
}
