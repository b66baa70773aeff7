/*
 * Binds one folder to a shared two-argument toggle callback, turning a single Boolean change into
 * a call with that folder's id.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicFolder
import kotlin.Unit

internal class FolderToggleHandler(
    private val onToggleFolder: (Int, Boolean) -> Unit,
    private val folder: MusicFolder
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        onToggleFolder(folder.id, checked)
    }
}
