/*
 * Builds a text-change callback that ignores the text it receives.
 */
package com.bradatro.musicapp

private fun nowPlayingTextChange(): (String) -> Unit = {}
