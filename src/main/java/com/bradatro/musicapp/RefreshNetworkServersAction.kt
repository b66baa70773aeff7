/*
 * Wraps the view model's refreshNetworkServers call as a no-argument function value.
 */
package com.bradatro.musicapp

internal class RefreshNetworkServersAction(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = vm.refreshNetworkServers()
}
