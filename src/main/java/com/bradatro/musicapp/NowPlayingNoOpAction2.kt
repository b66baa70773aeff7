/*
 * Builds a callback that does nothing when it is invoked.
 */
package com.bradatro.musicapp

private fun nowPlayingNoOpAction2(): () -> Unit = {}
