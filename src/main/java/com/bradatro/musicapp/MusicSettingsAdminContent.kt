/*
 * Renders the user-administration part of the settings screen as items stacked in the caller's
 * column: a header with a refresh button, a search field, loading and error notices, one row per
 * user, an empty notice and a status line, all driven by MusicUserAdminUiState. The caller
 * supplies the already filtered list and the counts; the search text here is only read to choose
 * the empty message. Row actions never change users directly: they call the id-based callbacks or
 * put the chosen user into userToEdit or userToDelete for the caller to act on. While
 * updatingUserId is set, refresh and every toggle are disabled.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.bradatro.musicapp.data.MusicValidatedUser

@Composable
internal fun ColumnScope.MusicSettingsAdminContent(
    adminUserSearch: MutableState<String>,
    userAdmin: MusicUserAdminUiState,
    filteredUsers: List<MusicValidatedUser>,
    onLoadValidatedUsers: () -> Unit,
    musicAccessCount: Int,
    adminCount: Int,
    onSetUserAdmin: (Int, Boolean) -> Unit,
    onSetUserMusicAccess: (Int, Boolean) -> Unit,
    userToEdit: MutableState<MusicValidatedUser?>,
    userToDelete: MutableState<MusicValidatedUser?>
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the texts all remaining width, so the refresh button stays at the row's
        // end.
        Column(modifier = Modifier.weight(1f)) {
            // Both numbers come from different sources: musicAccessCount from the caller, the
            // total from the loaded users, e.g. 3 and 10 give "3 de 10 con MSO Music".
            Text(
                text = "$musicAccessCount de ${userAdmin.users.size} con MSO Music",
                style = MaterialTheme.typography.titleSmall
            )
            Text(
                text = "Gestiona la identidad y los permisos exclusivos de MSO Music.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Refreshing is blocked while loading or while any user update is pending, so a reload
        // cannot overlap a change.
        IconButton(
            onClick = onLoadValidatedUsers,
            modifier = Modifier.testTag("settings_admin_users_refresh"),
            enabled = !userAdmin.loading && userAdmin.updatingUserId == null
        ) {
            Icon(Icons.Default.Refresh, contentDescription = null)
        }
    }

    OutlinedTextField(
        value = adminUserSearch.value,
        onValueChange = { adminUserSearch.value = it },
        modifier = Modifier
            .fillMaxWidth()
            .testTag("admin_server_accounts_search"),
        label = { Text("Buscar cuenta") },
        singleLine = true,
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = {
            if (adminUserSearch.value.isNotEmpty()) {
                // The clear button appears only when there is search text, and resets it to an
                // empty string.
                IconButton(onClick = { adminUserSearch.value = "" }) {
                    Icon(Icons.Default.Clear, contentDescription = null)
                }
            }
        }
    )

    // The bar shows only on a load with no users yet; a reload over an existing list keeps the
    // list without the bar.
    if (userAdmin.loading && userAdmin.users.isEmpty()) {
        LinearProgressIndicator(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("settings_admin_users_loading")
        )
    }

    // A blank error string counts as no error.
    userAdmin.error?.takeIf(String::isNotBlank)?.let { error ->
        Text(
            text = error,
            modifier = Modifier.testTag("settings_admin_users_error"),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall
        )
    }

    filteredUsers.forEachIndexed { index, user ->
        if (index > 0) {
            // Dividers go only between rows, never above the first.
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.12f)
            )
        }
        // Only the row whose id matches updatingUserId is marked as updating.
        val isUpdating = userAdmin.updatingUserId == user.id
        // The current user may only drop their own admin role while another admin remains.
        val canSetAdmin = userAdmin.updatingUserId == null &&
                !user.isWebAdmin &&
                (!user.isAdmin || !user.isCurrentUser || adminCount > 1)
        // Web admins can never be toggled. For an admin who is the current user, admin can be
        // dropped only if adminCount > 1: with 1 it stays locked, with 2 it is allowed. Music
        // access is locked for any admin.
        val canSetMusicAccess = userAdmin.updatingUserId == null && !user.isAdmin && !user.isWebAdmin
        ValidatedMusicUserRow(
            user = user,
            isUpdating = isUpdating,
            canSetAdmin = canSetAdmin,
            canSetMusicAccess = canSetMusicAccess,
            onSetAdmin = { onSetUserAdmin(user.id, it) },
            onSetMusicAccess = { onSetUserMusicAccess(user.id, it) },
            onEdit = { userToEdit.value = user },
            onDelete = { userToDelete.value = user }
        )
    }

    // The empty notice waits until loading ends and no error shows, so it never contradicts them;
    // blank search text gives the general message, otherwise the no-match one.
    if (filteredUsers.isEmpty() && !userAdmin.loading && userAdmin.error.isNullOrBlank()) {
        Text(
            text = if (adminUserSearch.value.isBlank()) {
                "No hay usuarios validados para mostrar."
            } else {
                "No hay cuentas que coincidan con la búsqueda."
            },
            modifier = Modifier.testTag("settings_admin_users_empty"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }

    // The status message shows last and is skipped when blank.
    userAdmin.message?.takeIf(String::isNotBlank)?.let { status ->
        Text(
            text = status,
            modifier = Modifier.testTag("settings_admin_users_status"),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
