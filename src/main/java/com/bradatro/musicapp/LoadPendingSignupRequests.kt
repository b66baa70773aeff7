/*
 * Exposes the view model's pending signup request loading as a no-argument callback.
 */
package com.bradatro.musicapp

internal class LoadPendingSignupRequests(private val vm: AppViewModel) : Function0<Unit> {
    override fun invoke() = vm.loadPendingSignupRequests()
}
