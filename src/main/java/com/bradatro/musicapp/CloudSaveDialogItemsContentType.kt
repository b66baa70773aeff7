/*
 * Adapts a per-entry content-type function to index lookups on the captured list. An index outside
 * the list throws.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.StorageEntry

internal class CloudSaveDialogItemsContentType(
    private val contentType: (StorageEntry) -> Any?,
    private val items: List<StorageEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
