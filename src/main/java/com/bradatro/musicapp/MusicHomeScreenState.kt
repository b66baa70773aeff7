/*
 * Gives the home screen's tab and library code named setters and a reader for the MutableState
 * holders that MusicHomeScreen creates. It also holds fixed label content for the server
 * switcher's two buttons. Each setter writes directly to the holder it is given, so every reader
 * of that state recomposes. Nothing is stored in these objects.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Holders of the home screen's navigation state, as the tab and library fragments set them. */
internal object MusicHomeScreenState {
    fun setSelectedTab(state: MutableState<BottomTab>, tab: BottomTab) { state.value = tab }
    fun setShowServerSwitcher(state: MutableState<Boolean>, show: Boolean) { state.value = show }
    /**
     * Returns the current draft unchanged. It may be blank, and MusicHomeScreen starts it empty.
     */
    fun readServerDraft(state: MutableState<String>): String = state.value
    fun setOpenLibraryWithFavorites(state: MutableState<Boolean>, value: Boolean) { state.value = value }
    fun setOpenLibraryWithPlaylistId(state: MutableState<Int?>, value: Int?) { state.value = value }
    fun setOpenLibraryWithGenre(state: MutableState<String?>, value: String?) { state.value = value }
    fun setOpenLibraryWithMood(state: MutableState<String?>, value: String?) { state.value = value }
    fun setOpenLibraryWithTag(state: MutableState<String?>, value: String?) { state.value = value }
    fun setLibraryContentReady(state: MutableState<Boolean>, value: Boolean) { state.value = value }
}

/**
 * These label lambdas are held as vals of an object, so each is created once and the same instance
 * is returned on every read.
 */
internal object MainActivityComposableSingletons {
    val serverSwitcherApplyContent: @Composable RowScope.() -> Unit = { Text("Cambiar") }
    val serverSwitcherCancelContent: @Composable RowScope.() -> Unit = { Text("Cancelar") }
}
