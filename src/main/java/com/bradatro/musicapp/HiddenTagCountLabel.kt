/*
 * Shows the hidden tag count with a leading plus sign, so 3 renders as "+3".
 */
package com.bradatro.musicapp

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class HiddenTagCountLabel(
    private val hiddenTrackTagCount: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("+$hiddenTrackTagCount")
    }
}
