/*
 * Lazy-list item that draws the private folders card. It wraps PrivateFoldersContent in a rounded
 * surface at 90 percent opacity and passes every constructor value through in the same order.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.bradatro.musicapp.data.MusicFolder
import kotlin.Unit

/**
 * The folder list arrives apart from state, so the caller picks which folders are shown here; this
 * class does no filtering.
 */
internal class PrivateFoldersItem(
    private val privateFolders: List<MusicFolder>,
    private val state: AppUiState,
    private val showOffline: Boolean,
    private val onMakePrivateMusicPublic: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Surface(shape = RoundedCornerShape(22.dp), color = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f), tonalElevation = 2.dp) {
            PrivateFoldersContent(privateFolders, state, showOffline, onMakePrivateMusicPublic)
        }
    }
}
