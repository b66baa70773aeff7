/*
 * A no-argument callback that, on each call, stores the negation of the current requestMusicAccess
 * value.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class RequestMusicAccessToggle(private val requestMusicAccess: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setRequestMusicAccess(requestMusicAccess, !isRequestMusicAccess(requestMusicAccess))
}
