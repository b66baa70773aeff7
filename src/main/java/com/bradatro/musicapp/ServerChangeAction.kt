/*
 * Handles a server change by logging an event, updating the base URL, then logging out, in that
 * order.
 */
package com.bradatro.musicapp

internal class ServerChangeAction(
    private val vm: AppViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        com.bradatro.musicapp.bugreport.BugReportLog.event("action", "account_server_change")
        vm.updateBaseUrl(p1)
        vm.logout()
    }
}
