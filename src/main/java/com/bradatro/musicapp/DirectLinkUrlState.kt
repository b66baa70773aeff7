/*
 * Creates a new observable string state on each call, so callers never share one instance.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DirectLinkUrlState : () -> MutableState<String> {

    override fun invoke(): MutableState<String> = mutableStateOf("")
}
