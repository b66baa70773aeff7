/*
 * Builds the Settings screen as one lazy list with a general tab and, for admins, an admin tab.
 * Each tab opens on a hub page that leads to destination pages. The current tab and pages are kept
 * as saved enum names, and back navigation steps from a page to its hub and then out to the
 * player. The screen holds its own local state: the upload dialog with its visibility choice and a
 * polled status, an SMTP form filled from the server's settings, and the targets of the edit,
 * delete and reject dialogs, which are drawn after the list. The rest of the file holds the rows
 * and sections those pages use for accounts, signup requests, SMTP and Codex.
 */
package com.bradatro.musicapp

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.LibraryMusic
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicDownloadHistoryItem
import com.bradatro.musicapp.data.MusicValidatedUser
import com.bradatro.musicapp.data.SignupAccessRequest
import com.bradatro.musicapp.data.SignupReviewAction
import com.bradatro.musicapp.data.SmtpAdminSettings
import com.bradatro.musicapp.data.SmtpSettingsUpdate
import com.bradatro.musicapp.upload.MusicUploadScheduler
import com.bradatro.musicapp.upload.MusicUploadStatus
import com.bradatro.musicapp.upload.MusicUploadStatusStore
import com.bradatro.musicapp.upload.MusicUploadVisibility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Settings tab: the general hub (account, server, library, appearance, application) and, for
 * admins, the Admin Server hub (accounts, downloads, Codex, signup requests, email).
 */
@Composable
fun MusicSettingsScreen(
    state: AppUiState,
    onProfile: () -> Unit,
    onSwitchServer: () -> Unit,
    onRefresh: () -> Unit,
    onToggleOffline: (Boolean) -> Unit,
    onCheckUpdate: () -> Unit,
    onInstallUpdate: () -> Unit,
    onBackToPlayer: () -> Unit,
    onOpenPlaylists: () -> Unit,
    onLogout: () -> Unit,
    onLoadSignupRequests: () -> Unit,
    onReviewSignupRequest: (Int, SignupReviewAction) -> Unit,
    onLoadSmtpSettings: () -> Unit,
    onSaveSmtpSettings: (SmtpSettingsUpdate) -> Unit,
    onSendSmtpTest: (String) -> Unit,
    onLoadCodexDashboard: () -> Unit,
    onSetCodexSupervisorEnabled: (Boolean) -> Unit,
    onLoadCodexRun: (String) -> Unit,
    onLoadDownloadHistory: (Boolean) -> Unit,
    onRetryDownloadHistory: (MusicDownloadHistoryItem) -> Unit,
    onDeleteHistoryItem: (MusicDownloadHistoryItem) -> Unit,
    onLoadProfiles: () -> Unit,
    onSetUserAdmin: (Int, Boolean) -> Unit,
    onSetUserMusicAccess: (Int, Boolean) -> Unit,
    onUpdateMusicUser: (Int, String, String) -> Unit,
    onDeleteMusicUser: (Int) -> Unit,
    selectedTheme: MusicThemePreset,
    onThemeSelected: (MusicThemePreset) -> Unit,
    onStartBugReport: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The upload status store is given the application context, so the remembered store does not
    // hold on to the activity.
    val context = LocalContext.current
    // Either flag unlocks the admin tab, so a user who can only manage the music server still sees
    // every admin page.
    val isAdmin = state.isAdmin || state.canManageMusicServer
    // The tab is stored as its enum name because a plain string is saveable across activity
    // recreation; it starts at General.
    val selectedTabName = rememberSaveable { mutableStateOf(SettingsTab.General.name) }
    // Destinations are stored as names too. Every value written into these states must be an exact
    // entry name, such as the literal "Home" written by the back handler, because valueOf below
    // throws for any other string.
    val generalDestinationName = rememberSaveable(init = GeneralDestinationNameState)
    val adminDestinationName = rememberSaveable(init = AdminDestinationNameState)
    // A non-admin always gets General, even when the saved name is still "Admin" (for example,
    // after admin rights were lost), so the admin pages can't be reached.
    val selectedTab = if (isAdmin) SettingsTab.valueOf(selectedTabName.value) else SettingsTab.General
    // Enum valueOf throws IllegalArgumentException on an unknown name. Both names are parsed again
    // on every composition.
    val generalDestination = GeneralSettingsDestination.valueOf(generalDestinationName.value)
    val adminDestination = AdminServerDestination.valueOf(adminDestinationName.value)
    val showThemeEditor = rememberSaveable(init = ShowThemeEditorState)
    // The search text survives recreation. It only filters the Accounts page below and is never
    // sent anywhere.
    val adminUserSearch = rememberSaveable(init = AdminUserSearchState)
    // Dialog targets: when one is non-null, the matching dialog shows at the end of this function.
    // They use plain remember, so an open edit, delete or reject dialog is dropped when the
    // activity is recreated, unlike the saveable fields.
    val userToEdit = remember { mutableStateOf<MusicValidatedUser?>(null) }
    val userToDelete = remember { mutableStateOf<MusicValidatedUser?>(null) }
    val signupRequestToReject = remember { mutableStateOf<SignupAccessRequest?>(null) }
    // Upload: the dialog that picks files or a folder opens through showMusicUploadDialogState.
    val showMusicUploadDialogState = rememberSaveable { mutableStateOf(false) }
    // Holds the message returned by the last file or folder selection, saved as a nullable string.
    val uploadSelectionMessageState = rememberSaveable { mutableStateOf<String?>(null) }
    // Created once per composition of this screen. The polling loop below and the library page
    // both read this same instance.
    val uploadStatusStore = remember { MusicUploadStatusStore(context.applicationContext) }
    // Starts from whatever status was last stored; the loop below only replaces it while the
    // Library page is open.
    val uploadStatusState = remember { mutableStateOf<MusicUploadStatus?>(uploadStatusStore.load()) }
    // The visibility is stored by enum name and is parsed at the moment a pick completes, not when
    // the dialog opens.
    val uploadVisibilityName = rememberSaveable(init = UploadVisibilityNameState)
    val uploadScope = rememberCoroutineScope()
    // Uploads go to the active server and fall back to the configured one when the active URL is
    // blank; for example, an activeBaseUrl of "" uses baseUrl.
    val uploadBaseUrl = state.activeBaseUrl.ifBlank { state.baseUrl }
    // The pickers hand their choice to the scheduler off the main thread; its message shows until a status appears.
    val uploadPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) uploadScope.launch {
            // The visibility is read inside the result callback, so the radio choice made just
            // before launching the picker is the one applied.
            val visibility = MusicUploadVisibility.valueOf(uploadVisibilityName.value)
            // Only the message field of the scheduler's result is kept. It replaces any earlier
            // selection message once the IO work returns on the main dispatcher.
            uploadSelectionMessageState.value = withContext(Dispatchers.IO) {
                MusicUploadScheduler.enqueueSelected(context, uris, uploadBaseUrl, state.username, visibility)
            }.message
        }
    }
    // The tree picker returns null when the user cancels, and in that case nothing is launched and
    // the message stays as it was.
    val uploadFolderPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { treeUri ->
        if (treeUri != null) uploadScope.launch {
            // The folder handler gets the message state to write into, together with the
            // visibility parsed at this moment and the whole state for the user's details.
            handleUploadFolderSelection(context, treeUri, uploadBaseUrl, state, MusicUploadVisibility.valueOf(uploadVisibilityName.value), uploadSelectionMessageState)
        }
    }
    // The SMTP form; filled from the server's settings each time they load (never the password).
    val smtpHost = rememberSaveable { mutableStateOf("") }
    // The port is kept as text for the field. The Save button is enabled only when this text
    // parses to an integer from 1 to 65535; the default is "587".
    val smtpPort = rememberSaveable { mutableStateOf("587") }
    val smtpUsername = rememberSaveable { mutableStateOf("") }
    val smtpFrom = rememberSaveable { mutableStateOf("") }
    val notifyEmail = rememberSaveable { mutableStateOf("") }
    // This field is never filled from the server's settings. Only what the admin types here ends
    // up in it.
    val smtpPassword = rememberSaveable { mutableStateOf("") }
    val smtpUseTls = rememberSaveable { mutableStateOf(true) }
    val smtpUseSsl = rememberSaveable { mutableStateOf(false) }
    // Keyed on the settings object, so each newly loaded value overwrites the whole form,
    // including any unsaved edits the admin had typed.
    LaunchedEffect(state.smtpSettings) {
        // When the settings are null (not loaded yet or not available), the form keeps its current
        // contents.
        state.smtpSettings?.let { s ->
            smtpHost.value = s.host; smtpPort.value = s.port.toString(); smtpUsername.value = s.username
            smtpFrom.value = s.fromAddress; notifyEmail.value = s.signupNotifyEmail
            // A typed password is discarded each time fresh settings arrive, so it must be entered
            // again after a reload.
            smtpUseTls.value = s.useTls; smtpUseSsl.value = s.useSsl; smtpPassword.value = ""
        }
    }
    // Opening the admin tab loads what its hub counts.
    LaunchedEffect(selectedTab) {
        // Runs every time the admin tab is selected, and also on first composition when the saved
        // tab is already Admin. It fires all four loads that feed the hub's counts, whichever
        // admin page is showing.
        if (selectedTab == SettingsTab.Admin) {
            onLoadProfiles(); onLoadSignupRequests(); onLoadSmtpSettings(); onLoadDownloadHistory(true)
        }
    }
    // While the library page shows, the status card follows what the scheduler and the worker store.
    LaunchedEffect(generalDestination) {
        // The effect is relaunched whenever the destination changes. The condition is therefore
        // fixed for one launch: the loop runs only on the Library page, and leaving that page
        // cancels it at the next delay.
        while (generalDestination == GeneralSettingsDestination.Library) {
            // Reloads the stored status about once a second (the 1000 ms delay below), so progress
            // written by the scheduler or the worker reaches the card without any callback.
            uploadStatusState.value = uploadStatusStore.load()
            delay(1000)
        }
    }
    // The check for being on a hub depends on the selected tab; for example, the Admin tab on
    // Accounts gives false, so back first returns to the admin hub.
    val atHome = if (selectedTab == SettingsTab.Admin) adminDestination == AdminServerDestination.Home else generalDestination == GeneralSettingsDestination.Home
    // The handler is always enabled, so system back on this screen never falls through: it goes up
    // one level or else calls onBackToPlayer.
    BackHandler {
        when {
            // Only the destination of the visible tab is reset. The other tab's page stays where
            // it was.
            !atHome && selectedTab == SettingsTab.Admin -> adminDestinationName.value = "Home"
            !atHome -> generalDestinationName.value = "Home"
            else -> onBackToPlayer()
        }
    }
    // Read here in composition and handed to the Appearance page along with the selected theme.
    val themeCustomizations = LocalMusicThemeCustomizations.current

    // Each destination adds its own items to this single list. Downloads adds a header item
    // followed by one item per history entry, so a long history scrolls lazily.
    LazyColumn(modifier = modifier.testTag("settings_screen")) {
        // Added only for admins, so non-admins see no tab row. It is given the tab state and both
        // destination name states.
        if (isAdmin) item(key = "settings_tabs", content = { SettingsTabSelectorItem(selectedTab, selectedTabName, adminDestinationName, generalDestinationName)(this) })
        // Shown on every page except a hub. Its title and subtitle come from the current
        // destination entry.
        if (!atHome) item(key = "settings_back") {
            val (title, subtitle) = if (selectedTab == SettingsTab.Admin) adminDestination.title to adminDestination.subtitle
            else generalDestination.title to generalDestination.subtitle
            SettingsDestinationHeader(title, subtitle) {
                // Does the same as system back on a page: it resets the current tab's destination
                // to the literal entry name "Home".
                if (selectedTab == SettingsTab.Admin) adminDestinationName.value = "Home" else generalDestinationName.value = "Home"
            }
        }
        // The General branch picks exactly one page from the general destination; the else branch
        // does the same for the admin destination.
        if (selectedTab == SettingsTab.General) when (generalDestination) {
            GeneralSettingsDestination.Home -> item(content = { GeneralSettingsItem(state, generalDestinationName, onSwitchServer, onRefresh, onCheckUpdate, onProfile, onOpenPlaylists)(this) })
            GeneralSettingsDestination.Account -> item(content = { AccountSettingsItem(onProfile, onLogout)(this) })
            GeneralSettingsDestination.Server -> item { ServerSettingsItem(state, onSwitchServer) }
            GeneralSettingsDestination.Library -> item {
                // The library page gets the flag that opens the upload dialog below, the selection
                // message, the polled status and the shared store.
                MusicSettingsLibraryItem(
                    state, onRefresh, state.activeBaseUrl.ifBlank { state.baseUrl }, onToggleOffline, showMusicUploadDialogState,
                    uploadSelectionMessageState, uploadStatusState, uploadStatusStore
                )(this)
            }
            // The theme editor flag is saveable, so an open editor survives recreation.
            GeneralSettingsDestination.Appearance -> item { ThemeSettingsItem(showThemeEditor, selectedTheme, themeCustomizations, onThemeSelected) }
            GeneralSettingsDestination.Application -> item { MusicSettingsAppSection(onStartBugReport, state, onCheckUpdate, onInstallUpdate).invoke(this) }
        } else when (adminDestination) {
            // The admin hub gets the destination state to navigate with and the Codex dashboard
            // loader.
            AdminServerDestination.Home -> item { AdminServerHubItem(state, adminDestinationName, onLoadCodexDashboard).invoke(this) }
            AdminServerDestination.Accounts -> item {
                val userAdmin = state.userAdmin
                // The search text is trimmed, so " ana " and "ana" filter the same way.
                val needle = adminUserSearch.value.trim()
                // Keyed on the user list and the needle, so the filter runs again only when one of
                // them changes, not on every recomposition.
                val filteredUsers = remember(userAdmin.users, needle) {
                    userAdmin.users.filter {
                        // A blank needle keeps every user. Otherwise matching ignores case on
                        // username, display name or email; for example, "ana" matches a display
                        // name of "Juliana".
                        needle.isBlank() || it.username.contains(needle, true) || it.displayName.contains(needle, true) || it.email.contains(needle, true)
                    }
                }
                SettingsSection("Cuentas", Modifier.testTag("settings_admin_accounts"), Icons.Outlined.Group) {
                    // Both counts are taken over the full list, not the filtered one, so they
                    // don't change while the admin searches.
                    MusicSettingsAdminContent(
                        adminUserSearch, userAdmin, filteredUsers, onLoadProfiles, userAdmin.users.count { it.musicAccess },
                        userAdmin.users.count { it.isAdmin }, onSetUserAdmin, onSetUserMusicAccess, userToEdit, userToDelete
                    )
                }
            }
            // Downloads adds more than one item: a summary header here, then the history entries
            // as separate lazy items.
            AdminServerDestination.Downloads -> {
                item {
                    SettingsSection("Actividad de descargas", Modifier.testTag("settings_admin_downloads"), Icons.Outlined.Download) {
                        val history = state.downloadHistory
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // The count covers the loaded items, which include downloads from all
                            // users.
                            Text("${history.items.size} descargas de todos los usuarios", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                            // Refresh is disabled while a load is running, which avoids
                            // overlapping requests from repeated taps.
                            IconButton(onClick = { onLoadDownloadHistory(true) }, enabled = !history.loading) { Icon(Icons.Outlined.Refresh, "Actualizar descargas") }
                        }
                        // An error takes priority over a plain message on the next line, and blank
                        // text is not shown.
                        if (history.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
                        (history.error ?: history.message)?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    }
                }
                // Adds the history entries straight into the LazyColumn's scope rather than into
                // one item, so each entry is its own list item after the header.
                DownloadHistoryLazyListContent(state.downloadHistory, onRetryDownloadHistory, {}, onDeleteHistoryItem)(this)
            }
            // Shows the Codex section with its refresh, supervisor and run-detail callbacks.
            AdminServerDestination.Codex -> item { CodexAdminSection(state.codexAdmin, onLoadCodexDashboard, onSetCodexSupervisorEnabled, onLoadCodexRun) }
            // Rejecting a request from this page only sets the pending request; the confirmation
            // dialog at the end of this function sends the review.
            AdminServerDestination.Requests -> item(content = { SignupRequestsItemContent(state, onLoadSignupRequests, onReviewSignupRequest, signupRequestToReject)(this) })
            AdminServerDestination.Email -> item {
                // The SMTP page shares the form states above, so a reload of the settings or
                // navigating away and back keeps or overwrites the same values.
                with(
                    SmtpAdminSectionItem(
                        smtpHost, smtpPort, smtpUsername, smtpFrom, notifyEmail, state, smtpPassword, state.smtpSettings,
                        smtpUseTls, smtpUseSsl, onSaveSmtpSettings, onSendSmtpTest
                    )
                ) { invoke() }
            }
        }
    }

    // Drawn outside the list, so it does not scroll with the list content. The admin first picks
    // who can listen and then picks either a folder or files.
    if (showMusicUploadDialogState.value) {
        // Dismissing the dialog and pressing Cancel both go through HideMusicUploadDialog with the
        // same flag.
        AlertDialog(
            onDismissRequest = HideMusicUploadDialog(showMusicUploadDialogState),
            title = { Text("Añadir música") },
            text = {
                Column {
                    // The question covers the visibility choice that follows.
                    Text("¿Quién podrá escucharla?", style = MaterialTheme.typography.bodySmall)
                    // Each pair holds a visibility and its selector. Both the radio button and the
                    // label text call the same selector.
                    listOf(MusicUploadVisibility.PRIVATE to SelectPrivateVisibility(uploadVisibilityName), MusicUploadVisibility.PUBLIC to SelectPublicVisibility(uploadVisibilityName))
                        .forEach { (visibility, select) ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // A radio button is checked when the saved name equals the entry's
                                // name. The test tag uses the entry's wire value, not its name.
                                RadioButton(uploadVisibilityName.value == visibility.name, select, Modifier.testTag("upload_visibility_${visibility.wireValue}"))
                                // The label is clickable as well, so tapping the text selects the
                                // same visibility.
                                Text(visibility.label, Modifier.clickable(onClick = select))
                            }
                        }
                }
            },
            confirmButton = {
                Row {
                    // The folder button gets the tree launcher and the dialog flag. The files
                    // button next to it gets the multiple-document launcher.
                    TextButton(onClick = PickUploadFolderAction(uploadFolderPicker, showMusicUploadDialogState), modifier = Modifier.testTag("upload_pick_folder")) { Text("Carpeta") }
                    Button(onClick = PickUploadFilesAction(uploadPicker, showMusicUploadDialogState), modifier = Modifier.testTag("upload_pick_files")) { Text("Archivos") }
                }
            },
            dismissButton = { TextButton(onClick = HideMusicUploadDialog(showMusicUploadDialogState)) { Text("Cancelar") } }
        )
    }
    // Saving clears the target before calling the update with the user's id, so the dialog closes
    // whatever the outcome of the update.
    userToEdit.value?.let { user -> EditMusicUserDialog(user, onDismiss = { userToEdit.value = null }) { name, email -> userToEdit.value = null; onUpdateMusicUser(user.id, name, email) } }
    // Only reachable from accounts other than the current user, because that row's Eliminar button
    // is disabled for your own account.
    userToDelete.value?.let { user ->
        AlertDialog(
            onDismissRequest = { userToDelete.value = null },
            title = { Text("Eliminar cuenta") },
            text = { Text("Se eliminará la cuenta ${user.username} y sus playlists. No se puede deshacer.") },
            confirmButton = {
                Button(onClick = { userToDelete.value = null; onDeleteMusicUser(user.id) }, modifier = Modifier.testTag("admin_user_delete_confirm")) { Text("Eliminar") }
            },
            dismissButton = { TextButton(onClick = { userToDelete.value = null }) { Text("Cancelar") } }
        )
    }
    // The message names the request by display name and falls back to the username when that is
    // blank.
    signupRequestToReject.value?.let { request ->
        AlertDialog(
            onDismissRequest = ClearSignupRequestToReject(signupRequestToReject),
            title = { Text("Rechazar solicitud") },
            text = { Text("${request.displayName.ifBlank { request.username }} no recibirá acceso.") },
            confirmButton = {
                Button(onClick = RejectSignupRequestAction(onReviewSignupRequest, request, signupRequestToReject), modifier = Modifier.testTag("signup_reject_confirm")) { Text("Rechazar") }
            },
            dismissButton = { TextButton(onClick = ClearSignupRequestToReject(signupRequestToReject)) { Text("Cancelar") } }
        )
    }
}

/**
 * The back arrow uses an auto-mirrored icon, so it points the correct way in right-to-left
 * layouts.
 */
@Composable
private fun SettingsDestinationHeader(title: String, subtitle: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack, modifier = Modifier.testTag("settings_destination_back")) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Volver") }
        Column {
            Text(title, style = MaterialTheme.typography.titleLarge)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
internal fun SettingsTabSelector(selectedTab: SettingsTab, onSelect: (SettingsTab) -> Unit) {
    // The selected index is the enum ordinal and the tabs are drawn in entries order, so the
    // highlighted tab always lines up with the enum's declaration order.
    TabRow(selectedTabIndex = selectedTab.ordinal, modifier = Modifier.testTag("settings_tab_selector")) {
        SettingsTab.entries.forEach { tab ->
            Tab(selected = tab == selectedTab, onClick = { onSelect(tab) }, text = { Text(tab.label) }, modifier = Modifier.testTag("settings_tab_${tab.name}"))
        }
    }
}

@Composable
private fun SettingsMenuEntry(title: String, subtitle: String, icon: @Composable () -> Unit, tag: String, onClick: () -> Unit) {
    // The whole row is clickable and carries the given test tag.
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = { Text(subtitle) },
        leadingContent = icon,
        modifier = Modifier.fillMaxWidth().testTag(tag).clickable(onClick = onClick)
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun GeneralSettingsHub(
    state: AppUiState,
    onOpen: (GeneralSettingsDestination) -> Unit,
    onChangeServer: () -> Unit,
    onRefreshLibrary: () -> Unit,
    onCheckUpdate: () -> Unit,
    onOpenTools: () -> Unit,
    onOpenPlaylists: () -> Unit,
) {
    // The general hub has three parts: a line with the user and host, a row of shortcut buttons,
    // and one menu entry for each general destination except Home.
    SettingsSection(GeneralSettingsDestination.Home.title, Modifier.testTag("settings_general_hub"), Icons.Outlined.Settings) {
        // The host label is taken from the active URL, falling back to the configured one, the
        // same rule the upload code uses.
        Text(
            "${state.username} · ${connectionHostLabel(state.activeBaseUrl.ifBlank { state.baseUrl })}",
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // FlowRow wraps the six buttons onto more lines when they don't fit the width.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // This shortcut is built with both the destination opener and the update check.
            FilledTonalButton(onClick = GeneralSettingsHubOpenApplicationAndCheck(onOpen, onCheckUpdate), content = { GeneralSettingsMenuEntryLabel("Buscar actualización")(this) })
            FilledTonalButton(onClick = GeneralSettingsHubThemeShortcut(onOpen), content = { GeneralSettingsMenuEntryLabel("Tema")(this) })
            FilledTonalButton(onClick = onOpenPlaylists, content = { GeneralSettingsMenuEntryLabel("Playlists")(this) })
            FilledTonalButton(onClick = onOpenTools, content = { GeneralSettingsMenuEntryLabel("Herramientas")(this) })
            // Refreshing the library is disabled while the state reports loading.
            OutlinedButton(onClick = onRefreshLibrary, enabled = !state.loading, content = { GeneralSettingsMenuEntryLabel("Actualizar biblioteca")(this) })
            OutlinedButton(onClick = onChangeServer, content = { GeneralSettingsMenuEntryLabel("Cambiar servidor")(this) })
        }
        // Each entry's title and subtitle come from its destination. Its test tag is
        // "settings_general_" plus the entry name, for example "settings_general_Library".
        listOf(
            Triple(GeneralSettingsDestination.Account, Icons.Outlined.Person, GeneralSettingsHubOpenAccount(onOpen)),
            Triple(GeneralSettingsDestination.Server, Icons.Outlined.Link, GeneralSettingsHubOpenServer(onOpen)),
            Triple(GeneralSettingsDestination.Library, Icons.Outlined.LibraryMusic, GeneralSettingsHubOpenLibrary(onOpen)),
            Triple(GeneralSettingsDestination.Appearance, Icons.Outlined.AutoAwesome, GeneralSettingsHubOpenAppearance(onOpen)),
            Triple(GeneralSettingsDestination.Application, Icons.Outlined.Settings, GeneralSettingsHubOpenApplication(onOpen)),
        ).forEach { (destination, icon, open) ->
            SettingsMenuEntry(destination.title, destination.subtitle, { GeneralSettingsMenuEntryIcon(icon)() }, "settings_general_${destination.name}", open)
        }
    }
}

@Composable
internal fun AdminServerHub(
    userCount: Int,
    downloadCount: Int,
    signupCount: Int,
    smtpConfigured: Boolean,
    codexTrackCount: Int,
    codexTokenCount: Long,
    onOpenDestination: (AdminServerDestination) -> Unit,
) {
    // The hub only displays the counts it is given and loads nothing itself; the loads fire when
    // the admin tab is selected.
    SettingsSection(AdminServerDestination.Home.title, Modifier.testTag("settings_admin_hub"), Icons.Outlined.Settings) {
        Text(AdminServerDestination.Home.subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Each subtitle is the destination's subtitle followed by a count; for example, a
        // userCount of 3 adds " · 3 cuentas".
        listOf(
            Triple(AdminServerDestination.Accounts, Icons.Outlined.Group, "$userCount cuentas" to AdminServerHubAccountsOpen(onOpenDestination)),
            Triple(AdminServerDestination.Downloads, Icons.Outlined.Download, "$downloadCount descargas" to AdminServerHubDownloadsOpen(onOpenDestination)),
            Triple(AdminServerDestination.Codex, Icons.Outlined.SmartToy, "$codexTrackCount canciones · $codexTokenCount tokens" to AdminServerHubCodexOpen(onOpenDestination)),
            Triple(AdminServerDestination.Requests, Icons.Outlined.PersonAdd, "$signupCount pendientes" to AdminServerHubRequestsOpen(onOpenDestination)),
            Triple(AdminServerDestination.Email, Icons.Outlined.Email, (if (smtpConfigured) "SMTP configurado" else "SMTP sin configurar") to AdminServerHubEmailOpen(onOpenDestination)),
        ).forEach { (destination, icon, countAndOpen) ->
            SettingsMenuEntry(destination.title, "${destination.subtitle} · ${countAndOpen.first}", { AdminServerMenuEntryIcon(icon)() }, "settings_admin_${destination.name}", countAndOpen.second)
        }
    }
}

@Composable
private fun UserFlagSwitch(label: String, checked: Boolean, enabled: Boolean, tag: String, onChange: (Boolean) -> Unit) {
    // A switch with its label on one row. onChange receives the new checked value.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Switch(checked = checked, onCheckedChange = onChange, enabled = enabled, modifier = Modifier.testTag(tag))
        Text(label, style = MaterialTheme.typography.bodySmall)
    }
}

/** One account of the admin list: its flags as switches, edit and delete. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ValidatedMusicUserRow(
    user: MusicValidatedUser,
    isUpdating: Boolean,
    canSetAdmin: Boolean,
    canSetMusicAccess: Boolean,
    onSetAdmin: (Boolean) -> Unit,
    onSetMusicAccess: (Boolean) -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // The row's test tag and all of its control tags are built from the username.
    Column(Modifier.fillMaxWidth().testTag("admin_user_${user.username}"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The display name falls back to the username, and " (tú)" is added for the signed-in
        // account.
        Text(user.displayName.ifBlank { user.username } + if (user.isCurrentUser) " (tú)" else "", style = MaterialTheme.typography.titleSmall)
        // Blank parts are dropped before joining, so a user with no email shows only the username,
        // with no trailing separator.
        Text(listOf(user.username, user.email).filter { it.isNotBlank() }.joinToString(" · "), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        if (isUpdating) LinearProgressIndicator(Modifier.fillMaxWidth())
        // The switches are enabled by the caller's flags alone. isUpdating disables only the two
        // buttons.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.Center) {
            UserFlagSwitch("Admin", user.isAdmin, canSetAdmin, "admin_user_admin_${user.username}", onSetAdmin)
            UserFlagSwitch("MSO Music", user.musicAccess, canSetMusicAccess, "admin_user_music_${user.username}", onSetMusicAccess)
            TextButton(onClick = onEdit, enabled = !isUpdating, modifier = Modifier.testTag("admin_user_edit_${user.username}")) { Text("Editar") }
            // Delete is also disabled on the current user's own row, so the delete dialog can't
            // target yourself.
            TextButton(onClick = onDelete, enabled = !isUpdating && !user.isCurrentUser, modifier = Modifier.testTag("admin_user_delete_${user.username}")) { Text("Eliminar") }
        }
    }
}

/**
 * Never shows progress and always allows the music switch. The admin switch can always grant
 * admin, but removing it needs canRemoveAdmin; for an admin with canRemoveAdmin false the switch
 * is disabled.
 */
@Composable
internal fun MusicAdminUserRow(
    user: MusicValidatedUser,
    canRemoveAdmin: Boolean,
    onToggleAdmin: (Boolean) -> Unit,
    onToggleMusicAccess: (Boolean) -> Unit,
    onEditUser: () -> Unit,
    onDeleteUser: () -> Unit,
) = ValidatedMusicUserRow(user, false, !user.isAdmin || canRemoveAdmin, true, onToggleAdmin, onToggleMusicAccess, onEditUser, onDeleteUser)

@Composable
private fun EditMusicUserDialog(user: MusicValidatedUser, onDismiss: () -> Unit, onSave: (String, String) -> Unit) {
    // The fields are keyed on the user's id, so opening the dialog for another user starts from
    // that user's values instead of stale text.
    val username = rememberSaveable(user.id) { mutableStateOf(user.username) }
    val email = rememberSaveable(user.id) { mutableStateOf(user.email) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Editar cuenta") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The edits stay local until Guardar is pressed. Guardar is enabled only for a
                // non-blank username, while the email may be left empty.
                OutlinedTextField(username.value, { username.value = it }, Modifier.testTag("admin_user_edit_username"), label = { Text("Usuario") }, singleLine = true)
                OutlinedTextField(email.value, { email.value = it }, Modifier.testTag("admin_user_edit_email"), label = { Text("Correo") }, singleLine = true)
            }
        },
        confirmButton = {
            Button(onClick = { onSave(username.value, email.value) }, enabled = username.value.isNotBlank(), modifier = Modifier.testTag("admin_user_edit_save")) { Text("Guardar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}

@Composable
internal fun SignupAccessRequestRow(request: SignupAccessRequest, busy: Boolean, enabled: Boolean, onApprove: () -> Unit, onReject: () -> Unit) {
    // busy only shows the progress bar. enabled alone decides whether both buttons can be pressed.
    Column(Modifier.fillMaxWidth().testTag("signup_request_${request.username}"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(request.displayName.ifBlank { request.username }, style = MaterialTheme.typography.titleSmall)
        Text("${request.username} · ${request.email}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The request's message line is shown only when it is not blank.
        if (request.message.isNotBlank()) Text(request.message, style = MaterialTheme.typography.bodySmall)
        Text(
            (if (request.requestMusicAccess) "Pide acceso a MSO Music" else "Sin acceso a MSO Music") + " · ${request.requestedAt}",
            style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The bar appears for a request that is being reviewed.
        if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onApprove, enabled = enabled, modifier = Modifier.testTag("signup_approve_${request.username}")) { Text("Aprobar") }
            OutlinedButton(onClick = onReject, enabled = enabled, modifier = Modifier.testTag("signup_reject_${request.username}")) { Text("Rechazar") }
        }
    }
}

@Composable
internal fun SmtpAdminCredentialsFields(
    smtpHost: MutableState<String>,
    smtpPort: MutableState<String>,
    smtpUsername: MutableState<String>,
    smtpFrom: MutableState<String>,
    notifyEmail: MutableState<String>,
    state: AppUiState,
    smtpPassword: MutableState<String>,
    settings: SmtpAdminSettings?,
) {
    // Draws into the caller's layout with no container of its own, so the caller's column arranges
    // the note, the bar and all six fields.
    Text(
        "Las solicitudes de alta se enviarán a esta dirección. La contraseña nunca se vuelve a mostrar.",
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall
    )
    // Shown while the settings are loading. The fields stay editable during the load.
    if (state.smtpLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
    // The base modifier is shared by every field; each one adds its own test tag.
    val field = Modifier.fillMaxWidth()
    OutlinedTextField(smtpHost.value, SmtpHostChangeHandler(smtpHost), field.testTag("settings_smtp_host"), label = { Text("Servidor SMTP") }, singleLine = true)
    OutlinedTextField(smtpPort.value, SmtpPortChangeHandler(smtpPort), field.testTag("settings_smtp_port"), label = { Text("Puerto") }, singleLine = true)
    OutlinedTextField(smtpUsername.value, SmtpUsernameChangeHandler(smtpUsername), field.testTag("settings_smtp_username"), label = { Text("Usuario") }, singleLine = true)
    OutlinedTextField(smtpFrom.value, SmtpFromChangeHandler(smtpFrom), field.testTag("settings_smtp_from"), label = { Text("Remitente") }, singleLine = true)
    // The typed password is masked. Its label depends on the loaded settings and may be null
    // before they load.
    OutlinedTextField(
        smtpPassword.value, SmtpPasswordChangeHandler(smtpPassword), field.testTag("settings_smtp_password"),
        label = { SmtpPasswordLabel(settings)() }, singleLine = true,
        visualTransformation = androidx.compose.ui.text.input.PasswordVisualTransformation()
    )
    // Writes straight into the state. The Probar button needs this value to contain '@'.
    OutlinedTextField(notifyEmail.value, { notifyEmail.value = it }, field.testTag("settings_smtp_notify_email"), label = { Text("Correo de notificación") }, singleLine = true)
}

/** STARTTLS and SSL exclude each other: switching one on turns the other off. */
@Composable
internal fun SmtpEncryptionSwitches(smtpUseTls: MutableState<Boolean>, smtpUseSsl: MutableState<Boolean>) {
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // Turning one switch on clears the other, but turning one off leaves the other alone, so
        // both can be off at once.
        UserFlagSwitch("STARTTLS", smtpUseTls.value, true, "settings_smtp_use_tls") { smtpUseTls.value = it; if (it) smtpUseSsl.value = false }
        UserFlagSwitch("SSL", smtpUseSsl.value, true, "settings_smtp_use_ssl") { smtpUseSsl.value = it; if (it) smtpUseTls.value = false }
    }
}

@Composable
internal fun SmtpAdminActions(
    state: AppUiState,
    notifyEmail: MutableState<String>,
    onSaveSmtpSettings: (SmtpSettingsUpdate) -> Unit,
    smtpHost: MutableState<String>,
    smtpPort: MutableState<String>,
    smtpUsername: MutableState<String>,
    smtpFrom: MutableState<String>,
    smtpUseTls: MutableState<Boolean>,
    smtpUseSsl: MutableState<Boolean>,
    smtpPassword: MutableState<String>,
    onTestSmtpSettings: (String) -> Unit,
) {
    // Save sends the whole form through SaveSmtpSettingsAction; Probar sends only the notification
    // address.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Button(
            onClick = SaveSmtpSettingsAction(onSaveSmtpSettings, smtpHost, smtpPort, smtpUsername, smtpFrom, smtpUseTls, smtpUseSsl, smtpPassword, notifyEmail),
            modifier = Modifier.weight(1f).testTag("settings_smtp_save"),
            enabled = !state.smtpSaving && smtpHost.value.isNotBlank() && smtpPort.value.toIntOrNull()?.let { it in 1..65535 } == true
        ) { Text(if (state.smtpSaving) "Guardando…" else "Guardar") }
        FilledTonalButton(
            onClick = TestSmtpSettingsAction(onTestSmtpSettings, notifyEmail),
            modifier = Modifier.weight(1f).testTag("settings_smtp_test"),
            enabled = !state.smtpTesting && notifyEmail.value.contains('@')
        ) { Text(if (state.smtpTesting) "Enviando…" else "Probar") }
    }
    // An error takes priority over a success message and is coloured as an error; a success
    // message uses the primary colour.
    val status = state.smtpError ?: state.smtpMessage
    if (!status.isNullOrBlank()) {
        Text(
            status, modifier = Modifier.testTag("settings_smtp_status"), style = MaterialTheme.typography.bodySmall,
            color = if (state.smtpError != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
        )
    }
}

/** Codex on the server: totals, the supervisor switch, the runs and one run's detail. */
@Composable
private fun CodexAdminSection(
    codex: CodexAdminUiState,
    onRefresh: () -> Unit,
    onSetSupervisorEnabled: (Boolean) -> Unit,
    onLoadRun: (String) -> Unit,
) {
    // Every total, the campaign, the control and the runs are read from this one dashboard value.
    val dashboard = codex.dashboard
    SettingsSection("Codex en server", Modifier.testTag("settings_admin_codex"), Icons.Outlined.SmartToy) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${dashboard.runCount} ejecuciones · ${dashboard.trackCount} canciones · ${dashboard.proposalCount} propuestas · ${dashboard.totalTokens} tokens",
                Modifier.weight(1f), style = MaterialTheme.typography.bodySmall
            )
            IconButton(onClick = onRefresh, enabled = !codex.loading) { Icon(Icons.Outlined.Refresh, "Actualizar Codex") }
        }
        // Reviewed and pending counts are shown only when the campaign reports itself as
        // available.
        if (dashboard.campaign.available) {
            Text("Revisadas ${dashboard.campaign.reviewedTracks} de ${dashboard.campaign.catalogTracks} · pendientes ${dashboard.campaign.pendingTracks}", style = MaterialTheme.typography.bodySmall)
        }
        if (codex.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        val control = dashboard.control
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The switch shows the server's enabled value, not a local one. It is disabled while a
            // change is in flight, so it changes only after the dashboard reports the new value.
            Switch(
                checked = control.enabled, onCheckedChange = onSetSupervisorEnabled, enabled = !codex.controlUpdating,
                modifier = Modifier.testTag("codex_supervisor_switch")
            )
            Text("Supervisor · ${control.state}", style = MaterialTheme.typography.bodyMedium)
        }
        (codex.error ?: codex.message)?.takeIf { it.isNotBlank() }?.let {
            // Errors take priority over messages and are coloured as errors.
            Text(
                it, Modifier.testTag("codex_status"), style = MaterialTheme.typography.bodySmall,
                color = if (codex.error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
            )
        }
        // Tapping a run requests its detail by id. The selected run's id is drawn in bold.
        dashboard.runs.forEach { run ->
            Column(Modifier.fillMaxWidth().clickable { onLoadRun(run.runId) }.testTag("codex_run_${run.runId}")) {
                Text(run.runId, style = MaterialTheme.typography.titleSmall, fontWeight = if (run.runId == codex.selectedRunId) FontWeight.Bold else null)
                Text("${run.model} · ${run.trackCount} canciones · ${run.usage.totalTokens} tokens", style = MaterialTheme.typography.bodySmall)
            }
        }
        // The detail has its own loading flag and error, separate from the dashboard's.
        if (codex.detailLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
        codex.detailError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        // Lists each song's decision with its rationale, then each interaction's output, then the
        // terminal log when it isn't blank.
        codex.detail?.let { detail ->
            Column(Modifier.testTag("codex_run_detail"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                detail.run.songs.forEach { Text("${it.artist} – ${it.title}: ${it.decision} (${it.rationale})", style = MaterialTheme.typography.bodySmall) }
                detail.interactions.forEach { Text("${it.title}: ${it.output}", style = MaterialTheme.typography.bodySmall) }
                if (detail.terminalLog.isNotBlank()) Text(detail.terminalLog, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/** A letter drawn as an icon. */
@Composable
internal fun GlyphIcon(value: Char, tint: Color, boldWeight: Boolean, modifier: Modifier = Modifier) {
    // The weight is Bold or Medium, never the default.
    Text(value.toString(), modifier = modifier, color = tint, fontWeight = if (boldWeight) FontWeight.Bold else FontWeight.Medium)
}

/** Colour of content drawn on the primary colour. */
internal val ContentOnPrimary: Color
    /**
     * The getter is composable and reads the current theme on each access, so it follows theme
     * changes.
     */
    @Composable get() = MaterialTheme.colorScheme.onPrimary
