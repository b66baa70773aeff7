/*
 * Does nothing when invoked and returns Unit; a single shared object.
 */
package com.bradatro.musicapp

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
