/*
 * Creates Compose state for a suppressed update version code, starting at zero.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private fun suppressedUpdateVersionCodeState(): MutableState<Long> {
    return mutableStateOf(0L)
}
