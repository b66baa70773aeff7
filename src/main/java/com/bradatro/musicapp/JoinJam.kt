/*
 * Adapts the view model's jam joining into a callback taking a session code.
 */
package com.bradatro.musicapp

internal class JoinJam(private val vm: AppViewModel) : Function1<String, Unit> {
    override fun invoke(sessionCode: String) = vm.joinJam(sessionCode)
}
