/*
 * Pairs an internet action state, Idle by default, with an optional message.
 */
package com.bradatro.musicapp

data class InternetActionFeedback(
    val state: InternetActionState = InternetActionState.Idle,
    val message: String? = null,
)
