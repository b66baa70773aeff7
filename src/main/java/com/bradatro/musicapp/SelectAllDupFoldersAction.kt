/*
 * Wraps the view model's selectAllDupFolders call as a no-argument function value.
 */
package com.bradatro.musicapp

internal class SelectAllDupFoldersAction(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = vm.selectAllDupFolders()
}
