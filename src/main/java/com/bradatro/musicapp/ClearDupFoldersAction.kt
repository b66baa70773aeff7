/*
 * Wraps the view model's clearDupFolders call as a no-argument function value.
 */
package com.bradatro.musicapp

internal class ClearDupFoldersAction(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = vm.clearDupFolders()
}
