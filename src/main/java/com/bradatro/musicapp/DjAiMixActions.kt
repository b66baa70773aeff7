/*
 * Renders a full-width row with two equal-weight tonal buttons for a generated DJ mix. One button
 * hands control to onAppendMix. The other builds a timestamped name and passes it to onSaveMix.
 * The object is itself a composable item lambda, so a lazy list can call it with its item scope,
 * although the scope parameter is never read. Only state.djSavingMix is read, and it is used to
 * lock and relabel the save button while a save is in progress.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddToQueue
import androidx.compose.material.icons.outlined.DownloadDone
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import java.text.DateFormat
import java.util.Date

import kotlin.jvm.functions.Function3

internal class DjAiMixActions(
    private val onAppendMix: () -> Unit,
    private val state: AppUiState,
    private val onSaveMix: (String) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
    ) {
        // Buttons sit 10 dp apart and are top-aligned, and the row's test tag lets UI tests locate
        // the whole action block.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("dj_ai_mix_list"),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) on both buttons splits the row width evenly between them.
            FilledTonalButton(
                onClick = onAppendMix,
                modifier = Modifier
                    .weight(1f)
                    .testTag("dj_ai_queue_mix"),
                content = {
                    Icon(
                        imageVector = Icons.Outlined.AddToQueue,
                        contentDescription = null
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    Text("Añadir a la cola")
                }
            )
            // The name combines a fixed prefix with the current moment in the default locale's
            // short date and short time format, so its exact text depends on the device locale.
            FilledTonalButton(
                onClick = {
                    val stamp = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                        .format(Date())
                    onSaveMix("Mix DJ IA $stamp")
                },
                enabled = !state.djSavingMix,
                modifier = Modifier
                    .weight(1f)
                    .testTag("dj_ai_save_mix"),
                content = {
                    Icon(
                        imageVector = Icons.Outlined.DownloadDone,
                        contentDescription = null
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    Text(if (state.djSavingMix) "Guardando…" else "Guardar lista")
                }
            )
        }
    }

}
