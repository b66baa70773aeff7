/*
 * Renders the admin accounts section as one lazy-list item. It reads the user-admin part of
 * AppUiState, filters its users by the shared search text, and shows a summary, a search field, a
 * validation notice, a refresh button, a loading bar, error text and one row per matching user.
 * The search text, user-to-edit and user-to-delete holders are MutableStates owned by the caller;
 * this class writes all three but reads back only the search value. Refresh and the row toggles go
 * straight to the supplied callbacks, with the toggles passing the user's id.
 */
package com.bradatro.musicapp

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.bradatro.musicapp.data.MusicValidatedUser

/**
 * Built with the current AppUiState snapshot. The three MutableState parameters are shared with
 * the caller, so writes made here are visible wherever those holders are read.
 */
private class AdminUsersSectionContent(
    private val state: AppUiState,
    private val adminUserSearch: MutableState<String>,
    private val onLoadValidatedUsers: () -> Unit,
    private val onSetUserAdmin: (Int, Boolean) -> Unit,
    private val onSetUserMusicAccess: (Int, Boolean) -> Unit,
    private val userToEdit: MutableState<MusicValidatedUser?>,
    private val userToDelete: MutableState<MusicValidatedUser?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        val userAdmin = state.userAdmin
        // Counts accounts with isAdmin set. This number feeds the summary and decides
        // canRemoveAdmin for each row below.
        val total = userAdmin.users.count { item -> item.isAdmin }
        // Counts accounts with music access enabled, which the summary shows as its second figure.
        val active = userAdmin.users.count { item -> item.musicAccess }
        // Users whose username, display name or e-mail contain the search text, ignoring case
        val filteredUsers: List<MusicValidatedUser> = remember(
            userAdmin.users,
            adminUserSearch.value
        ) {
            // Recomputed only when the user list or the search text changes, because both are
            // remember keys. Trimming ignores surrounding spaces, so "  ana " becomes "ana" and
            // matches the username "Ana". A query of only spaces is blank and keeps the whole
            // list.
            val needle = adminUserSearch.value.trim()
            if (needle.isBlank()) {
                userAdmin.users
            } else {
                userAdmin.users.filter { user: MusicValidatedUser ->
                    user.username.contains(
                        needle,
                        ignoreCase = true
                    ) ||
                            user.displayName.contains(
                                needle,
                                ignoreCase = true
                            ) ||
                            user.email.contains(needle, ignoreCase = true)
                }
            }
        }
        SettingsSection(
            title = "Cuentas del servidor",
            icon = Icons.Outlined.Group,
            modifier = Modifier.testTag("settings_admin_users_section")
        ) {
            // The resource receives the admin count first and the music-access count second. For
            // example, 2 admins among 5 users, with 4 of them enabled, gives the arguments 2 and
            // 4.
            Text(
                text = stringResource(R.string.settings_accounts_summary, total, active),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Each keystroke writes the caller-owned search state, which changes the remember key
            // and refilters the list on the next composition.
            OutlinedTextField(
                value = adminUserSearch.value,
                onValueChange = { adminUserSearch.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("admin_user_search"),
                label = { Text(stringResource(R.string.settings_account_search)) },
                singleLine = true
            )
            AnimatedVisibility(
                visible = userAdmin.validationOpen,
                modifier = Modifier.testTag("admin_validation_open")
            ) {
                // A null or blank server message falls back to the generic validation hint, so the
                // notice is never empty while validation is open.
                Text(
                    text = userAdmin.message.orEmpty().ifBlank {
                        stringResource(R.string.settings_validation_open_hint)
                    },
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Disabled while loading, so this button cannot start another load until
            // userAdmin.loading clears.
            OutlinedButton(
                modifier = Modifier
                    .testTag("admin_refresh_users")
                    .semantics {
                        contentDescription = "Refrescar cuentas"
                    },
                onClick = onLoadValidatedUsers,
                enabled = !userAdmin.loading
            ) {
                Icon(imageVector = Icons.Outlined.Refresh, contentDescription = null)
                Text(
                    text = stringResource(R.string.settings_refresh),
                    modifier = Modifier.padding(start = 8.dp)
                )
            }
            AnimatedVisibility(visible = userAdmin.loading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // Shown only for a non-blank error. orEmpty keeps the text non-null while the block
            // animates out.
            AnimatedVisibility(visible = !userAdmin.error.isNullOrBlank()) {
                Text(
                    text = userAdmin.error.orEmpty(),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.error
                )
            }
            Column(
                modifier = Modifier.animateContentSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                when {
                    filteredUsers.isEmpty() -> {
                        // Tells an empty account list apart from a search with no matches by
                        // checking whether the trimmed query is blank. With a query present and
                        // zero users, the search message is shown.
                        val message =
                            if (adminUserSearch.value.trim().isBlank()) {
                                stringResource(R.string.settings_accounts_empty)
                            } else {
                                stringResource(R.string.settings_accounts_empty_search)
                            }
                        Text(
                            text = message,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.testTag("admin_users_empty")
                        )
                    }

                    else -> filteredUsers.forEach { user ->
                        key(user.id) {
                            // Wrapped in key(user.id) so that each row's composition follows its
                            // user when filtering changes the order or membership. With a single
                            // admin, total is 1 and canRemoveAdmin is false on every row. Edit and
                            // delete only store the user in the caller's holder, while the toggles
                            // pass the user id to the callbacks.
                            MusicAdminUserRow(
                                user = user,
                                canRemoveAdmin = total > 1,
                                onToggleAdmin = { makeAdmin ->
                                    onSetUserAdmin(user.id, makeAdmin)
                                },
                                onToggleMusicAccess = { enabled ->
                                    onSetUserMusicAccess(user.id, enabled)
                                },
                                onEditUser = {
                                    userToEdit.value = user
                                },
                                onDeleteUser = {
                                    userToDelete.value = user
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
