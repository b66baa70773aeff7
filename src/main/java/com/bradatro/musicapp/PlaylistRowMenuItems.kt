/*
 * Adds optional rename and delete entries to a dropdown menu column, each shown only when its
 * callback is non-null.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.PlaylistRowMenuItems(
    onRename: (() -> Unit)?,
    onDelete: (() -> Unit)?,
    menuExpanded: MutableState<Boolean>
) {
    onRename?.let {
        // Keyed on onRename, so the handler is rebuilt when the callback changes, not on every
        // recomposition.
        val rename = remember(onRename) { RenameMenuItemClick(onRename, menuExpanded) }
        DropdownMenuItem(text = { Text("Renombrar") }, onClick = rename)
    }
    onDelete?.let {
        // Same keying as rename, on onDelete.
        val delete = remember(onDelete) { DeleteMenuItemClick(onDelete, menuExpanded) }
        DropdownMenuItem(text = { Text("Eliminar") }, onClick = delete)
    }
}
