/*
 * Wraps the view model's jam leaving as a no-argument callback object.
 */
package com.bradatro.musicapp

internal class LeaveJam(private val vm: AppViewModel) : Function0<Unit> {
    override fun invoke() = vm.leaveJam()
}
