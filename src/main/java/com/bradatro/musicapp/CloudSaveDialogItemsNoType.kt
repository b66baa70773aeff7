/*
 * Content-type function that gives every storage entry the same null type.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.StorageEntry

internal object CloudSaveDialogItemsNoType : (StorageEntry) -> Nothing? {
    override fun invoke(entry: StorageEntry): Nothing? = null
}
