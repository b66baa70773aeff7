/*
 * A zero-argument function object; calling it has no effect whatsoever.
 */
package com.bradatro.musicapp

private object SimpleTrackRowNoOp4 : () -> Unit {
    override fun invoke() = Unit
}
