/*
 * Function object that returns a storage entry's name unchanged.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.StorageEntry

internal object CloudSaveDialogEntryName : (StorageEntry) -> String {
    override fun invoke(entry: StorageEntry): String = entry.name
}
