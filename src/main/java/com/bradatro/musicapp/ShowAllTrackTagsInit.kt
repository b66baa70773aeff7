/*
 * Creates a fresh MutableState for the show-all-tags flag, starting as false.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ShowAllTrackTagsInit : Function0<MutableState<Boolean>> {
    override fun invoke() = mutableStateOf(false)
}
