/*
 * Renders the home card that lists online users and then either the buttons to start or join a jam
 * or the current jam's name, code, role, online members and invite and leave buttons.
 * PresenceAndJamCard reads presence and jam data from AppUiState and the role from QueueUiState.
 * It reports user actions only through the callbacks and click objects it is given and never
 * writes those states itself. Dialog visibility and the typed jam name and code live in remembered
 * state local to the card. Both dialogs share JamDialog, a single-field AlertDialog bound to a
 * MutableState<String>.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicJamMember
import com.bradatro.musicapp.data.MusicPresenceUser

// Home's presence and jam section: who is online, and the jam to create, join, share or leave.

/** One online user: name, and the track it is playing if any. */
@Composable
internal fun OnlineUserChip(user: MusicPresenceUser) {
    // The test tag embeds userId so each chip can be found on its own in UI tests. The positional
    // arguments after the modifier are Surface's shape and colour.
    Surface(Modifier.testTag("presence_user_${user.userId}"), RoundedCornerShape(12.dp), MaterialTheme.colorScheme.secondaryContainer) {
        Column(Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
            // A blank display name falls back to the username, and the current user's chip gets
            // the " (tú)" suffix. For example, displayName "" with isCurrentUser true shows the
            // username followed by " (tú)".
            Text(user.displayName.ifBlank { user.username } + if (user.isCurrentUser) " (tú)" else "", maxLines = 1, style = MaterialTheme.typography.labelMedium)
            // The second line appears only when a track title is set. isPlaying only decides the ▶
            // prefix, so a paused track still shows its title without the marker.
            if (user.currentTrackTitle.isNotBlank()) {
                Text((if (user.isPlaying) "▶ " else "") + user.currentTrackTitle, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/**
 * Invokes the value returned by JamMemberLabel(member) as this composable's content.
 */
@Composable
internal fun PresenceAndJamMemberContent(member: MusicJamMember) = JamMemberLabel(member)()

/** Home's card: online users, then the jam (create / join, or its code, role, members, share and leave). */
@Composable
internal fun PresenceAndJamCard(
    state: AppUiState, queueState: QueueUiState, onRefreshPresence: () -> Unit, onCreateJam: (String) -> Unit,
    onJoinJam: (String) -> Unit, onLeaveJam: () -> Unit,
) {
    // These are remembered without keys, so they survive recomposition but reset when the card
    // leaves composition. Nothing in this function clears jamName or jamCode.
    val showCreateDialog = remember { mutableStateOf(false) }
    val showJoinDialog = remember { mutableStateOf(false) }
    val jamName = remember { mutableStateOf("") }
    val jamCode = remember { mutableStateOf("") }
    // A null session selects the create/join buttons below, and a non-null one selects the jam
    // details.
    val session = state.jam.session
    Card(Modifier.fillMaxWidth().testTag("home_presence_jam"), shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The count is the size of the presence list as given, so it includes the current
                // user whenever that user is in the list.
                Text("Conectados (${state.presence.users.size})", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                TextButton(onClick = onRefreshPresence) { Text("Actualizar") }
            }
            // A presence error is shown above the row, but the row below still renders whatever
            // users the list holds.
            state.presence.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { PresenceUsersRowContent(state.presence.users)(this) }
            if (session == null) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Create and join are disabled while a jam action is in flight, so a second
                    // request can't be started from this card while one is pending.
                    FilledTonalButton(onClick = OpenCreateDialogClick(showCreateDialog), enabled = !state.jam.actionInFlight) { Text("Crear Jam") }
                    OutlinedButton(onClick = OpenJoinDialogClick(showJoinDialog), enabled = !state.jam.actionInFlight) { Text("Unirse con código") }
                }
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(session.name.ifBlank { "Jam" }, Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
                    Surface(shape = RoundedCornerShape(10.dp), color = MaterialTheme.colorScheme.primaryContainer) { JamCodeText(session)() }
                    Surface(shape = RoundedCornerShape(10.dp), color = MaterialTheme.colorScheme.tertiaryContainer) { JamRoleLabel(queueState)() }
                }
                // Only members with isOnline true are listed; offline members stay in
                // session.members but are not drawn.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { OnlineMembersLazyListContent(session.members.filter { it.isOnline })(this) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Unlike leave, the invite button ignores actionInFlight. LocalContext.current
                    // is read during composition and handed to the click object together with
                    // baseUrl and the session.
                    FilledTonalButton(onClick = ShareJamSessionClick(LocalContext.current, state.baseUrl, session)) { Text("Invitar") }
                    OutlinedButton(onClick = onLeaveJam, enabled = !state.jam.actionInFlight) { Text("Salir de la Jam") }
                }
            }
            // The message and the failure are independent, so both can appear at once.
            state.jam.message?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            state.jam.actionFailure?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }
    }
    // Each dialog is composed only while its flag is true. The text field shows jamName or jamCode
    // and routes edits through the matching change action.
    if (showCreateDialog.value) {
        JamDialog("Crear Jam", "Nombre de la Jam", "Crear", jamName, JamNameChangeAction(jamName),
            CreateJamConfirmAction(onCreateJam, showCreateDialog, jamName), HideCreateDialogAction(showCreateDialog))
    }
    if (showJoinDialog.value) {
        JamDialog("Unirse a una Jam", "Código", "Unirse", jamCode, JamCodeChangeAction(jamCode),
            JoinJamConfirmAction(onJoinJam, showJoinDialog, jamCode), HideJoinDialogAction(showJoinDialog))
    }
}

/**
 * Both the dismiss request and the Cancel button call onDismiss. Confirm has no enabled check, so
 * blank input reaches onConfirm as typed.
 */
@Composable
private fun JamDialog(
    title: String, label: String, confirm: String, value: MutableState<String>, onValueChange: (String) -> Unit,
    onConfirm: () -> Unit, onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirm) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
        title = { Text(title) },
        text = { OutlinedTextField(value.value, onValueChange, Modifier.fillMaxWidth().testTag("jam_dialog_input"), label = { Text(label) }, singleLine = true) },
    )
}
