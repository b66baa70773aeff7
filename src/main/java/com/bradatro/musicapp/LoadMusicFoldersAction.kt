/*
 * Wraps the view model's loadMusicFolders call as a no-argument function value.
 */
package com.bradatro.musicapp

internal class LoadMusicFoldersAction(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() = vm.loadMusicFolders()
}
