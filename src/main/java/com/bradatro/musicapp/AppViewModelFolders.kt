/*
 * Carries the Folders tab's actions on the shared view-model state: loading the server's folders,
 * choosing folders and options for a duplicate scan, deleting duplicates and exporting private
 * music. Selection, scan results and the keep rule live in _state. scanDuplicates reads the
 * selection and options; deleteExactDuplicates turns the stored results and keep rule into a
 * delete list for deleteDuplicates, which prunes the stored groups. Each server action sets a
 * loading flag, clears the old error, and logs failures before storing a message.
 */
package com.bradatro.musicapp

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.bradatro.musicapp.data.DuplicateGroup
import com.bradatro.musicapp.data.DuplicateItem
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Folders tab: the server's folders, the duplicate scan and clean-up, exporting private music.

/** The copy a duplicate group keeps: the newest (then largest) for Recent, the largest (then newest) for Size. */
internal fun pickDuplicateToKeep(items: List<DuplicateItem>, rule: DupKeepRule): DuplicateItem? = items.maxWithOrNull(
    when (rule) {
        // maxWithOrNull returns the greatest item under the chosen comparator, so the comparator
        // alone picks the kept copy; an empty list gives null, and among equal greatest items the
        // first is kept.
        DupKeepRule.Recent -> DuplicateThenBySizeComparator(DuplicateMtimeComparator())
        DupKeepRule.Size -> DuplicateThenByMtimeComparator(DuplicateSizeComparator())
    }
)

fun AppViewModel.loadMusicFolders() {
    viewModelScope.launch {
        // The old error is cleared before the request, so it does not show during the reload.
        _state.update { it.copy(folderLoading = true, folderError = null) }
        runCatching { repo.fetchMusicFolders() }.onSuccess { folders ->
            val ids = folders.map { f -> f.id }.toSet()
            // Selected ids missing from the new list are dropped, e.g. selected {1,2,5} with
            // folders {1,2,3} leaves {1,2}.
            _state.update { it.copy(musicFolders = folders, folderLoading = false, dupSelectedFolderIds = it.dupSelectedFolderIds intersect ids) }
        }.onFailure { err ->
            Log.w("MSO", "folders failed msg=${err.message}")
            _state.update { it.copy(folderLoading = false, folderError = err.message ?: "No se pudieron cargar las carpetas") }
        }
    }
}

fun AppViewModel.toggleDupFolder(id: Int, checked: Boolean) =
    _state.update { it.copy(dupSelectedFolderIds = if (checked) it.dupSelectedFolderIds + id else it.dupSelectedFolderIds - id) }

fun AppViewModel.selectAllDupFolders() = _state.update { it.copy(dupSelectedFolderIds = it.musicFolders.map { f -> f.id }.toSet()) }

fun AppViewModel.clearDupFolders() = _state.update { it.copy(dupSelectedFolderIds = emptySet()) }

fun AppViewModel.setDupIncludeSimilar(includeSimilar: Boolean) = _state.update { it.copy(dupIncludeSimilar = includeSimilar) }

fun AppViewModel.setDupKeepRule(rule: DupKeepRule) = _state.update { it.copy(dupKeepRule = rule) }

fun AppViewModel.scanDuplicates() {
    val s = _state.value
    if (s.dupLoading) return
    // An empty selection stores a message and sends no request.
    if (s.dupSelectedFolderIds.isEmpty()) {
        _state.update { it.copy(dupError = "Selecciona al menos una carpeta") }
        return
    }
    viewModelScope.launch {
        _state.update { it.copy(dupLoading = true, dupError = null, dupStatus = null) }
        // Uses the snapshot s read before launch; ids are sorted so the request lists them in
        // ascending order whatever order they were picked in.
        runCatching { repo.fetchDuplicates(s.dupSelectedFolderIds.sorted(), s.dupIncludeSimilar) }.onSuccess { results ->
            val groups = results.exactGroups.size + results.similarGroups.size
            _state.update {
                it.copy(
                    dupResults = results, dupLoading = false,
                    dupStatus = "${results.totalFiles} archivos revisados, $groups grupos" + if (results.maxReached) " (límite alcanzado)" else ""
                )
            }
        }.onFailure { err ->
            Log.w("MSO", "duplicates failed msg=${err.message}")
            _state.update { it.copy(dupLoading = false, dupError = err.message ?: "No se pudo buscar duplicados") }
        }
    }
}

/** Deletes every exact duplicate except the copy the keep rule picks in each group. */
fun AppViewModel.deleteExactDuplicates() {
    val s = _state.value
    val groups = s.dupResults?.exactGroups.orEmpty()
    if (s.dupLoading || groups.isEmpty()) return
    // For each exact group, every item not equal to the one pickDuplicateToKeep returns is marked
    // for deletion; similar groups are not touched here.
    val doomed = groups.flatMap { g -> pickDuplicateToKeep(g.items, s.dupKeepRule).let { keep -> g.items.filter { it != keep } } }
    deleteDuplicates(doomed)
}

fun AppViewModel.deleteDuplicateItem(item: DuplicateItem) = deleteDuplicates(listOf(item))

private fun AppViewModel.deleteDuplicates(items: List<DuplicateItem>) {
    viewModelScope.launch {
        _state.update { it.copy(dupLoading = true, dupError = null) }
        // Deletes run one by one; an item counts as deleted only when deleteRemote returns true,
        // and a thrown error is logged and counts as false, so one failure does not stop the rest.
        val deleted = items.filter { item ->
            runCatching { repo.deleteRemote(item.scope, item.path) }
                .onFailure { Log.w("MSO", "duplicate delete failed path=${item.path} msg=${it.message}") }.getOrDefault(false)
        }.map { it.id }.toSet()
        // Deleted ids leave both exact and similar groups, and a group left with one item or none
        // is dropped, e.g. a group of 3 with 2 deleted disappears.
        val prune = { gs: List<DuplicateGroup> -> gs.map { g -> g.copy(items = g.items.filterNot { it.id in deleted }) }.filter { it.items.size > 1 } }
        _state.update {
            it.copy(
                dupLoading = false,
                dupResults = it.dupResults?.let { r -> r.copy(exactGroups = prune(r.exactGroups), similarGroups = prune(r.similarGroups)) },
                dupStatus = "${deleted.size} archivos eliminados",
                dupError = if (deleted.size < items.size) "No se pudieron eliminar ${items.size - deleted.size} archivos" else null
            )
        }
    }
}

fun AppViewModel.makePrivateMusicPublic() {
    if (_state.value.exportLoading) return
    viewModelScope.launch {
        _state.update { it.copy(exportLoading = true, exportMessage = null, exportError = null) }
        runCatching { repo.makeMusicPublic() }.onSuccess { r ->
            val errors = if (r.errors.isEmpty()) "" else " · ${r.errors.size} errores: ${r.errors.take(3).joinToString("; ")}"
            _state.update {
                it.copy(
                    exportLoading = false,
                    exportMessage = "${r.folders} carpetas: ${r.filesCopied} copiados, ${r.filesSkipped} omitidos, ${r.updated} referencias actualizadas$errors"
                )
            }
            // The catalog is reloaded with forceRefresh after the export, flagged as not
            // user-initiated.
            refreshTracks(forceRefresh = true, userInitiated = false)
        }.onFailure { err ->
            Log.w("MSO", "music publish failed msg=${err.message}")
            _state.update { it.copy(exportLoading = false, exportError = err.message ?: "No se pudo exportar la musica privada") }
        }
    }
}
