/*
 * Hands a pending music link to the view model, clearing the stored link first.
 */
package com.bradatro.musicapp

internal fun MainActivity.handleIncomingMusicLink(
    vm: AppViewModel,
    musicLink: String?
) {
    val link = musicLink ?: return
    incomingMusicLink.value = null
    vm.handleMusicDeepLink(link)
}
