/*
 * Builds a horizontal drag handler. It consumes each pointer change and adds its drag amount to
 * the shared offset state.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

internal fun nowPlayingDragChange(dragOffsetX: MutableState<Float>): (PointerInputChange, Float) -> Unit =
    { change, dragAmount ->
        change.consume()
        dragOffsetX.value += dragAmount
    }
