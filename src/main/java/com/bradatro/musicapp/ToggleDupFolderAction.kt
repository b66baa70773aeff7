/*
 * Forwards an index and boolean to the view model's toggleDupFolder unchanged.
 */
package com.bradatro.musicapp

internal class ToggleDupFolderAction(
    private val vm: AppViewModel,
) : (Int, Boolean) -> Unit {
    override fun invoke(p1: Int, p2: Boolean) = vm.toggleDupFolder(p1, p2)
}
