package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.DuplicateGroup
import com.bradatro.musicapp.data.DuplicateItem
import com.bradatro.musicapp.data.MusicFolder

// Folders tab: server folders (picked for the duplicate scan), private-music export, duplicate scan and clean-up.

@Composable
internal fun FoldersScreen(
    state: AppUiState,
    onLoad: () -> Unit,
    onToggle: (Int, Boolean) -> Unit,
    onSelectAll: () -> Unit,
    onClear: () -> Unit,
    onMakePublic: () -> Unit,
    onToggleSimilar: (Boolean) -> Unit,
    onKeepRule: (DupKeepRule) -> Unit,
    onScan: () -> Unit,
    onDeleteExact: () -> Unit,
    onDeleteItem: (DuplicateItem) -> Unit,
    offlineMode: Boolean,
    onReconnect: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val privateFolders = state.musicFolders.filter { it.scope == "private" }
    val results = state.dupResults
    val redundant = results?.exactGroups.orEmpty().sumOf { it.items.size - 1 }
    LazyColumn(modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (offlineMode) item { FoldersScreenOfflineItem(onReconnect)(this) }
        item { PublicFoldersItem(state, onLoad, onToggle, onSelectAll, onClear)(this) }
        item { PrivateFoldersItem(privateFolders, state, offlineMode, onMakePublic)(this) }
        item { DuplicatesItem(state, onScan, onToggleSimilar, onKeepRule)(this) }
        if (redundant > 0) item {
            Button(
                onClick = { showDeleteConfirm.value = true },
                modifier = Modifier.fillMaxWidth().testTag("folders_delete_exact"),
                enabled = !state.dupLoading && !offlineMode,
            ) { Text("Eliminar duplicados exactos ($redundant)") }
        }
        if (results != null) {
            items(results.exactGroups, key = { it.key }) { DuplicateGroupCard(it, "Exacto", state, offlineMode, onDeleteItem) }
            items(results.similarGroups, key = { it.key }) { DuplicateGroupCard(it, "Similar", state, offlineMode, onDeleteItem) }
        }
    }
    if (showDeleteConfirm.value) {
        AlertDialog(
            onDismissRequest = FoldersScreenDismissDeleteConfirm(showDeleteConfirm),
            title = { Text("Eliminar duplicados") },
            text = {
                Text("Se eliminarán $redundant archivos del servidor; cada grupo conserva " +
                    if (state.dupKeepRule == DupKeepRule.Size) "la copia más grande." else "la copia más reciente.")
            },
            confirmButton = { TextButton(onClick = FoldersScreenDeleteConfirm(onDeleteExact, showDeleteConfirm), Modifier.testTag("folders_delete_confirm")) { Text("Eliminar") } },
            dismissButton = { TextButton(onClick = FoldersScreenDismissDeleteConfirm(showDeleteConfirm)) { Text("Cancelar") } },
        )
    }
}

/** The server's folders with a checkbox each: the ones checked are scanned for duplicates. */
@Composable
internal fun FoldersListContent(
    state: AppUiState,
    onLoadFolders: () -> Unit,
    onToggleFolder: (Int, Boolean) -> Unit,
    onSelectAll: () -> Unit,
    onClearFolders: () -> Unit,
) {
    LaunchedEffect(Unit) { if (state.musicFolders.isEmpty()) onLoadFolders() }
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Carpetas del servidor", style = MaterialTheme.typography.titleSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onLoadFolders, enabled = !state.folderLoading) { Text(if (state.folderLoading) "Cargando..." else "Actualizar") }
            OutlinedButton(onClick = onSelectAll, enabled = state.musicFolders.isNotEmpty()) { Text("Todas") }
            OutlinedButton(onClick = onClearFolders, enabled = state.dupSelectedFolderIds.isNotEmpty()) { Text("Ninguna") }
        }
        state.folderError?.takeIf { it.isNotBlank() }?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        if (state.musicFolders.isEmpty() && !state.folderLoading) {
            Text("No hay carpetas.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        state.musicFolders.forEach { folder -> FolderRow(folder, folder.id in state.dupSelectedFolderIds, onToggleFolder) }
    }
}

@Composable
private fun FolderRow(folder: MusicFolder, checked: Boolean, onToggleFolder: (Int, Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, FolderToggleHandler(onToggleFolder, folder), Modifier.testTag("folder_check_${folder.scope}:${folder.path}"))
        Column {
            Text(folder.path.ifBlank { "/" })
            Text(if (folder.scope == "private") "Privada" else "Pública", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
internal fun PrivateFoldersContent(
    privateFolders: List<MusicFolder>,
    state: AppUiState,
    showOffline: Boolean,
    onMakePrivateMusicPublic: () -> Unit,
) = FoldersScreenPrivateSection(privateFolders, state, showOffline, onMakePrivateMusicPublic)()

/** Scan options (similar matches, keep rule), the scan button and its status. */
@Composable
internal fun DuplicatesContent(
    state: AppUiState,
    onScanDuplicates: () -> Unit,
    onToggleSimilar: (Boolean) -> Unit,
    onKeepRule: (DupKeepRule) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Duplicados", style = MaterialTheme.typography.titleSmall)
        Text("${state.dupSelectedFolderIds.size} carpetas seleccionadas.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Switch(state.dupIncludeSimilar, onToggleSimilar)
            Text("Incluir similares")
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Conservar:")
            FilterChip(state.dupKeepRule == DupKeepRule.Recent, KeepRecentRuleAction(onKeepRule), { Text("Más reciente") })
            FilterChip(state.dupKeepRule == DupKeepRule.Size, KeepSizeRuleAction(onKeepRule), { Text("Más grande") })
        }
        Button(
            onClick = onScanDuplicates,
            modifier = Modifier.fillMaxWidth().testTag("folders_scan"),
            enabled = !state.dupLoading && state.dupSelectedFolderIds.isNotEmpty(),
            content = { DuplicateScanButtonText(state)(this) },
        )
        state.dupError?.takeIf { it.isNotBlank() }?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        state.dupStatus?.takeIf { it.isNotBlank() }?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
        state.dupResults?.takeIf { it.exactGroups.isEmpty() && it.similarGroups.isEmpty() }?.let { Text("Sin duplicados.") }
    }
}

/** One group: the copy the keep rule picks is marked, every other copy can be deleted. */
@Composable
private fun DuplicateGroupCard(group: DuplicateGroup, kind: String, state: AppUiState, offlineMode: Boolean, onDeleteItem: (DuplicateItem) -> Unit) {
    val keep = pickDuplicateToKeep(group.items, state.dupKeepRule)
    Surface(shape = RoundedCornerShape(22.dp), color = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f), tonalElevation = 2.dp) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("$kind · ${group.name}", style = MaterialTheme.typography.titleSmall)
            group.items.forEach { item ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(item.path)
                        Text("${item.scope} · ${item.size / 1024} KB", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                    if (item == keep) Text("Se conserva", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                    else TextButton(onClick = { onDeleteItem(item) }, enabled = !state.dupLoading && !offlineMode) { Text("Eliminar") }
                }
            }
        }
    }
}
