/*
 * Adapts a per-entry key function to index lookups on the captured list, which lazy lists need.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.StorageEntry

internal class CloudSaveDialogItemsKey(
    private val key: (StorageEntry) -> Any,
    private val items: List<StorageEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
