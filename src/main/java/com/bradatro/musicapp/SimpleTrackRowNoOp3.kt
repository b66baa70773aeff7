/*
 * A zero-argument function object that returns Unit and does nothing.
 */
package com.bradatro.musicapp

private object SimpleTrackRowNoOp3 : () -> Unit {
    override fun invoke() = Unit
}
