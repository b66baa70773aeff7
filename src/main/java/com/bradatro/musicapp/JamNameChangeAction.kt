/*
 * Stores each edit of the jam-name field cut to its first 48 characters, so longer input is
 * truncated rather than rejected.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class JamNameChangeAction(
    private val jamName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        jamName.value = input.take(48)
    }

}
